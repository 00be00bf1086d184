package com.tordalix.sincroguia.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.JsonNode;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerReturn {

    private boolean success;
    private String  message;



    public ServerReturn() { }



    // GETTERS / SETTERS

    public boolean isSuccess()
    {
        return success;
    }

    public void setSuccess(boolean success)
    {
        this.success = success;
    }

    public String getMessage()
    {
        return message;
    }

    // "message" may be an object, an array or a plain text; its JSON text is kept for the
    // handlers, which parse it again.
    @JsonSetter("message")
    public void setMessage(JsonNode message)
    {
        this.message = message.isTextual() ? message.asText() : message.toString();
    }

}
