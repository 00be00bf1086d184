/*
 * Groups one channel's programme slots as read from server JSON: the channel string, its logo, and
 * the slots as GuideItem objects.
 */
package com.tordalix.sincroguia.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Event {

    private String          channel;
    private String          channelLogo;
    /**
     * Jackson fills this list from the JSON array. It stays null when the key is missing, and the
     * setter keeps the given list itself.
     */
    private List<GuideItem> events;



    public Event() { }



    // GETTERS / SETTERS

    public String getChannel()
    {
        return channel;
    }

    public void setChannel(String channel)
    {
        this.channel = channel;
    }

    public String getChannelLogo()
    {
        return channelLogo;
    }

    public void setChannelLogo(String channelLogo)
    {
        this.channelLogo = channelLogo;
    }

    public List<GuideItem> getEvents()
    {
        return events;
    }

    public void setEvents(List<GuideItem> events)
    {
        this.events = events;
    }

}
