/*
 * Holds a user's profile as Jackson reads it from JSON: nickname, gender and birthdate as raw
 * strings, plus a list of Viewer entries. Jackson builds it through the empty constructor and the
 * setters, and skips any JSON key that has no matching property.
 */
package com.tordalix.sincroguia.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.tordalix.sincroguia.model.configuration.Viewer;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserProfile {

    private String       nickname;
    private String       gender;
    private String       birthdate;
    private List<Viewer> viewers;



    public UserProfile() { }



    // GETTERS / SETTERS

    public String getNickname()
    {
        return nickname;
    }

    public void setNickname(String nickname)
    {
        this.nickname = nickname;
    }

    public String getGender()
    {
        return gender;
    }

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

    public List<Viewer> getViewers()
    {
        return viewers;
    }

    /**
     * The list is kept as passed, not copied, so later changes to it show through getViewers.
     */
    public void setViewers(List<Viewer> viewers)
    {
        this.viewers = viewers;
    }

}
