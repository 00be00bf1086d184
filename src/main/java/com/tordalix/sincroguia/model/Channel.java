/*
 * Holds a TV channel's id, name, logo and favorite mark as Jackson reads them from server JSON.
 * Keys this class does not declare are skipped rather than failing the parse.
 */
package com.tordalix.sincroguia.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Channel {

    private Integer id;
    private String  name;
    private String  logo;
    /**
     * favorite is a primitive, so a missing key reads as false, while the boxed id stays null.
     */
    private boolean favorite;



    public Channel() { }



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

    public String getLogo()
    {
        return logo;
    }

    public void setLogo(String logo)
    {
        this.logo = logo;
    }

    public boolean isFavorite()
    {
        return favorite;
    }

    public void setFavorite(boolean favorite)
    {
        this.favorite = favorite;
    }

}
