/*
 * Holds a user account as exchanged with the server in JSON: login data, Facebook data, profile
 * and location fields, platform choices, notification settings and a nested UserProfile. The
 * constructors fill different subsets: email and password, a Facebook token alone, a FacebookUser
 * with a token, or name, last name, email and password. Every field is mutable and most are
 * strings, including those settings, so nothing is validated or converted here.
 */
package com.tordalix.sincroguia.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class User {

    private String      email;
    private String      password;
    /**
     * facebook is a primitive boolean. It is false unless a Facebook constructor or setFacebook
     * sets it, or the JSON carries true.
     */
    private boolean     facebook;
    private String      facebookToken;
    private String      name;
    private String      lastName;
    private String      smallImage;
    private String      imageFacebook;
    private String      idFacebook;
    /**
     * countryId is a string, while Country.getId returns an Integer, so matching the two needs a
     * conversion.
     */
    private String      countryId;
    private String      postalCode;
    private String      adm2;
    private String      adm3;
    private String      city;
    private String      mobilePhone;
    private String      creationDate;
    /**
     * platforms and VODplatforms each hold a single string, not a list of Platforms objects.
     */
    private String      platforms;
    /**
     * The annotation fixes the JSON key to VODplatforms. Jackson's default naming from
     * getVODplatforms would lower-case the leading capitals and give vodplatforms.
     */
    @JsonProperty("VODplatforms")
    private String      VODplatforms;
    private String      lastLegalAccepted;
    /**
     * newsletter, newsPlatform, emailFavorites and alertFavorites are strings rather than
     * booleans, so their values are compared as text.
     */
    private String      newsletter;
    private String      newsPlatform;
    private String      emailFavorites;
    private String      alertFavorites;
    /**
     * profile is null unless the JSON or setProfile supplies one.
     */
    private UserProfile profile;



    public User() { }

    /**
     * Sets only the facebook flag; every other field stays null.
     */
    public User(boolean facebook)
    {
        this.facebook = facebook;
    }

    /**
     * Used for email and password login; facebook stays false.
     */
    public User(String email, String password)
    {
        this.email    = email;
        this.password = password;
    }

    /**
     * Marks the user as a Facebook user holding only the token; name, email and the other fields
     * stay null.
     */
    public User(String facebookToken)
    {
        this.facebook      = true;
        this.facebookToken = facebookToken;
    }

    /**
     * Copies the five FacebookUser fields and marks the user as a Facebook user. fbUser must not
     * be null, since its getters are called directly.
     */
    public User(FacebookUser fbUser, String facebookToken)
    {
        this.facebook      = true;
        this.facebookToken = facebookToken;
        this.name          = fbUser.getName();
        this.lastName      = fbUser.getLastName();
        this.email         = fbUser.getEmail();
        this.idFacebook    = fbUser.getIdFacebook();
        this.imageFacebook = fbUser.getImageFacebook();
    }

    /**
     * Fills name, last name, email and password; facebook stays false.
     */
    public User(String name, String lastName, String email, String password)
    {
        this.name     = name;
        this.lastName = lastName;
        this.email    = email;
        this.password = password;
    }



    // GETTERS / SETTERS

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public boolean isFacebook()
    {
        return facebook;
    }

    public void setFacebook(boolean facebook)
    {
        this.facebook = facebook;
    }

    public String getFacebookToken()
    {
        return facebookToken;
    }

    public void setFacebookToken(String facebookToken)
    {
        this.facebookToken = facebookToken;
    }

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

    /**
     * Joins name and lastName with one space. A null part shows as the text null: with lastName
     * unset, a name of "A" gives "A null".
     */
    public String getFullName()
    {
        return name + " " + lastName;
    }

    public String getSmallImage()
    {
        return smallImage;
    }

    public void setSmallImage(String smallImage)
    {
        this.smallImage = smallImage;
    }

    public String getImageFacebook()
    {
        return imageFacebook;
    }

    public void setImageFacebook(String imageFacebook)
    {
        this.imageFacebook = imageFacebook;
    }

    public String getIdFacebook()
    {
        return idFacebook;
    }

    public void setIdFacebook(String idFacebook)
    {
        this.idFacebook = idFacebook;
    }

    public String getCountryId()
    {
        return countryId;
    }

    public void setCountryId(String countryId)
    {
        this.countryId = countryId;
    }

    public String getPostalCode()
    {
        return postalCode;
    }

    public void setPostalCode(String postalCode)
    {
        this.postalCode = postalCode;
    }

    public String getAdm2()
    {
        return adm2;
    }

    public void setAdm2(String adm2)
    {
        this.adm2 = adm2;
    }

    public String getAdm3()
    {
        return adm3;
    }

    public void setAdm3(String adm3)
    {
        this.adm3 = adm3;
    }

    public String getCity()
    {
        return city;
    }

    public void setCity(String city)
    {
        this.city = city;
    }

    public String getMobilePhone()
    {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone)
    {
        this.mobilePhone = mobilePhone;
    }

    public String getCreationDate()
    {
        return creationDate;
    }

    public void setCreationDate(String creationDate)
    {
        this.creationDate = creationDate;
    }

    public String getPlatforms()
    {
        return platforms;
    }

    public void setPlatforms(String platforms)
    {
        this.platforms = platforms;
    }

    public String getVODplatforms()
    {
        return VODplatforms;
    }

    public void setVODplatforms(String VODplatforms)
    {
        this.VODplatforms = VODplatforms;
    }

    public String getLastLegalAccepted()
    {
        return lastLegalAccepted;
    }

    public void setLastLegalAccepted(String lastLegalAccepted)
    {
        this.lastLegalAccepted = lastLegalAccepted;
    }

    public String getNewsletter()
    {
        return newsletter;
    }

    public void setNewsletter(String newsletter)
    {
        this.newsletter = newsletter;
    }

    public String getNewsPlatform()
    {
        return newsPlatform;
    }

    public void setNewsPlatform(String newsPlatform)
    {
        this.newsPlatform = newsPlatform;
    }

    public String getEmailFavorites()
    {
        return emailFavorites;
    }

    public void setEmailFavorites(String emailFavorites)
    {
        this.emailFavorites = emailFavorites;
    }

    public String getAlertFavorites()
    {
        return alertFavorites;
    }

    public void setAlertFavorites(String alertFavorites)
    {
        this.alertFavorites = alertFavorites;
    }

    public UserProfile getProfile()
    {
        return profile;
    }

    public void setProfile(UserProfile profile)
    {
        this.profile = profile;
    }

}
