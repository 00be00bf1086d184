/*
 * Holds one error entry from the server: a code, a text and the id of a related item, all as
 * strings read from JSON with unknown keys ignored.
 */
package com.tordalix.sincroguia.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerError {

    private String code;
    private String text;
    /**
     * relatedId stays null when the JSON lacks it, and so do code and text.
     */
    private String relatedId;



    public ServerError() { }



    // GETTERS / SETTERS

    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public String getRelatedId()
    {
        return relatedId;
    }

    public void setRelatedId(String relatedId)
    {
        this.relatedId = relatedId;
    }

}
