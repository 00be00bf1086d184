/*
 * Holds a country's id and display name as read from server JSON, with unknown keys skipped.
 */
package com.tordalix.sincroguia.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Country {

    private Integer id;
    private String  name;



    public Country() { }



    // GETTERS / SETTERS

    public Integer getId()
    {
        return id;
    }

    public void setId(Integer id)
    {
        this.id = id;
    }

    /**
     * There is no getter for name. toString is the only way to read it, and it returns null if
     * name was never set.
     */
    public void setName(String name)
    {
        this.name = name;
    }

    // Shown by the country spinners.
    @Override
    public String toString()
    {
        return name;
    }

}
