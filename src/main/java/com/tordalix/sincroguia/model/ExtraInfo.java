/*
 * Holds a name and value pair of extra programme information as read from server JSON. Program
 * keeps a list of these. It is Serializable, so that list can go along when a Program is
 * serialized.
 */
package com.tordalix.sincroguia.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExtraInfo implements Serializable {

    private String name;
    private String value;



    public ExtraInfo() { }



    // GETTERS / SETTERS

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

}
