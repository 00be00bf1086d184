/*
 * Holds a Facebook account's profile fields as read from JSON, with unknown keys skipped. User has
 * a constructor that copies all five fields, pairs them with an access token and marks the new
 * user as a Facebook user.
 */
package com.tordalix.sincroguia.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FacebookUser {

    private String name;
    private String lastName;
    private String email;
    /**
     * idFacebook and imageFacebook are strings and are copied into User's fields of the same names
     * unchanged.
     */
    private String idFacebook;
    private String imageFacebook;



    public FacebookUser() { }



    // GETTERS / SETTERS

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getLastName()
    {
        return lastName;
    }

    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public String getIdFacebook()
    {
        return idFacebook;
    }

    public void setIdFacebook(String idFacebook)
    {
        this.idFacebook = idFacebook;
    }

    public String getImageFacebook()
    {
        return imageFacebook;
    }

    public void setImageFacebook(String imageFacebook)
    {
        this.imageFacebook = imageFacebook;
    }

}
