/*
 * Holds a platform's id and name as read from server JSON, with unknown keys skipped. Each
 * instance holds one id and one name.
 */
package com.tordalix.sincroguia.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Platforms {

    private Integer id;
    private String  name;



    public Platforms() { }



    // GETTERS / SETTERS

    public Integer getId()
    {
        return id;
    }

    public void setId(Integer id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

}
