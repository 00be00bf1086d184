/*
 * Holds a named filter on category and genre, with a result count, as read from server JSON.
 */
package com.tordalix.sincroguia.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Filter {

    /**
     * Both ids are strings, and "0" is the value named as no filter for each of them. Compare with
     * equals, since a value read from JSON is a different String object from these constants.
     */
    public static final String CATEGORY_NOFILTER = "0";
    public static final String GENRE_NOFILTER    = "0";

    private String  categoryId;
    private String  genreId;
    private String  name;
    /**
     * numResults is boxed and stays null when the JSON lacks it.
     */
    private Integer numResults;



    public Filter() { }



    // GETTERS / SETTERS

    public String getCategoryId()
    {
        return categoryId;
    }

    public void setCategoryId(String categoryId)
    {
        this.categoryId = categoryId;
    }

    public String getGenreId()
    {
        return genreId;
    }

    public void setGenreId(String genreId)
    {
        this.genreId = genreId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Integer getNumResults()
    {
        return numResults;
    }

    public void setNumResults(Integer numResults)
    {
        this.numResults = numResults;
    }

}
