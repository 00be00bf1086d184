package com.tordalix.sincroguia.model.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Profile {

    private Integer id;
    private String  title;
    private String  explication;



    public Profile() { }



    // GETTERS / SETTERS

    public Integer getId()
    {
        return id;
    }

    public void setId(Integer id)
    {
        this.id = id;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getExplication()
    {
        return explication;
    }

    public void setExplication(String explication)
    {
        this.explication = explication;
    }

}
