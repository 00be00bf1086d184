/*
 * Gender and birthdate of one viewer, bound from JSON by Jackson with unknown keys ignored; gender
 * is a string code matching MALE or FEMALE.
 */
package com.tordalix.sincroguia.model.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Viewer {

    public static final String MALE   = "0";
    public static final String FEMALE = "1";

    private String gender;
    private String birthdate;



    public Viewer() { }



    // GETTERS / SETTERS

    public String getGender()
    {
        return gender;
    }

    /**
     * Any string is stored; nothing checks it against MALE or FEMALE.
     */
    public void setGender(String gender)
    {
        this.gender = gender;
    }

    public String getBirthdate()
    {
        return birthdate;
    }

    public void setBirthdate(String birthdate)
    {
        this.birthdate = birthdate;
    }

}
