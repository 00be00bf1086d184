/*
 * Holds the full details of one programme as read from server JSON: titles, descriptions, genre,
 * episode data, image and link URLs, three ratings, a favorite flag and a list of extra name and
 * value pairs. Every value is kept as a string, including year, episode numbers and ratings, so
 * nothing is converted or checked here. The favorite flag is a string compared with the FAVORITE
 * and UNFAVORITE constants, which Ficha repeats. It is Serializable, and ExtraInfo is too, so a
 * Program with its info list can be serialized whole.
 */
package com.tordalix.sincroguia.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Program implements Serializable {

    /**
     * These are the values of the favorite field. Compare with equals, since a value read from
     * JSON is a different String object from these constants.
     */
    public static final String FAVORITE   = "1";
    public static final String UNFAVORITE = "0";

    /**
     * id is a string here, while Channel and Genre use Integer ids.
     */
    private String          id;
    private String          title;
    private String          episodeTitle;
    private String          shortDescription;
    private String          description;
    private String          episodeDescription;
    private String          genre;
    /**
     * year, seasonNumber and episodeNumber stay as text. When the JSON sends a number, Jackson
     * stores its text form, and a non-numeric value is kept as it is.
     */
    private String          year;
    private String          seasonNumber;
    private String          episodeNumber;
    private String          image;
    /**
     * url and each urlMobile field are plain strings and are stored without any check on their
     * form.
     */
    private String          url;
    private String          urlMobileTwitter;
    private String          urlMobileFacebook;
    private String          urlMobileYoutube;
    private String          urlMobileGoogle;
    private String          urlMobileWikipedia;
    /**
     * All three ratings are strings, so comparing or averaging them needs parsing first.
     */
    private String          rating;
    private String          ratingArtistic;
    private String          ratingCommercial;
    /**
     * favorite is null when the key is absent, and null matches neither constant.
     */
    private String          favorite;
    /**
     * info is null when the key is missing.
     */
    private List<ExtraInfo> info;



    public Program() { }



    // GETTERS / SETTERS

    public String getId()
    {
        return id;
    }

    public void setId(String id)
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

    public String getEpisodeTitle()
    {
        return episodeTitle;
    }

    public void setEpisodeTitle(String episodeTitle)
    {
        this.episodeTitle = episodeTitle;
    }

    public String getShortDescription()
    {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription)
    {
        this.shortDescription = shortDescription;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getEpisodeDescription()
    {
        return episodeDescription;
    }

    public void setEpisodeDescription(String episodeDescription)
    {
        this.episodeDescription = episodeDescription;
    }

    public String getGenre()
    {
        return genre;
    }

    public void setGenre(String genre)
    {
        this.genre = genre;
    }

    public String getYear()
    {
        return year;
    }

    public void setYear(String year)
    {
        this.year = year;
    }

    public String getSeasonNumber()
    {
        return seasonNumber;
    }

    public void setSeasonNumber(String seasonNumber)
    {
        this.seasonNumber = seasonNumber;
    }

    public String getEpisodeNumber()
    {
        return episodeNumber;
    }

    public void setEpisodeNumber(String episodeNumber)
    {
        this.episodeNumber = episodeNumber;
    }

    public String getImage()
    {
        return image;
    }

    public void setImage(String image)
    {
        this.image = image;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getUrlMobileTwitter()
    {
        return urlMobileTwitter;
    }

    public void setUrlMobileTwitter(String urlMobileTwitter)
    {
        this.urlMobileTwitter = urlMobileTwitter;
    }

    public String getUrlMobileFacebook()
    {
        return urlMobileFacebook;
    }

    public void setUrlMobileFacebook(String urlMobileFacebook)
    {
        this.urlMobileFacebook = urlMobileFacebook;
    }

    public String getUrlMobileYoutube()
    {
        return urlMobileYoutube;
    }

    public void setUrlMobileYoutube(String urlMobileYoutube)
    {
        this.urlMobileYoutube = urlMobileYoutube;
    }

    public String getUrlMobileGoogle()
    {
        return urlMobileGoogle;
    }

    public void setUrlMobileGoogle(String urlMobileGoogle)
    {
        this.urlMobileGoogle = urlMobileGoogle;
    }

    public String getUrlMobileWikipedia()
    {
        return urlMobileWikipedia;
    }

    public void setUrlMobileWikipedia(String urlMobileWikipedia)
    {
        this.urlMobileWikipedia = urlMobileWikipedia;
    }

    public String getRating()
    {
        return rating;
    }

    public void setRating(String rating)
    {
        this.rating = rating;
    }

    public String getRatingArtistic()
    {
        return ratingArtistic;
    }

    public void setRatingArtistic(String ratingArtistic)
    {
        this.ratingArtistic = ratingArtistic;
    }

    public String getRatingCommercial()
    {
        return ratingCommercial;
    }

    public void setRatingCommercial(String ratingCommercial)
    {
        this.ratingCommercial = ratingCommercial;
    }

    /**
     * isFavorite returns the same string as getFavorite, not a boolean. Jackson only picks up an
     * is-getter when it returns a boolean, so serialization goes through getFavorite.
     */
    public String isFavorite()
    {
        return favorite;
    }

    public String getFavorite()
    {
        return favorite;
    }

    public void setFavorite(String favorite)
    {
        this.favorite = favorite;
    }

    public List<ExtraInfo> getInfo()
    {
        return info;
    }

    /**
     * The given list itself is kept, not a copy, so later changes to it show through getInfo.
     */
    public void setInfo(List<ExtraInfo> info)
    {
        this.info = info;
    }

}
