/*
 * Holds one channel's current programme and the two that follow it, as read from server JSON,
 * along with the channel string, name and logo. The three slots are separate GuideItem fields
 * rather than a list, so each of them is null when the JSON lacks that key.
 */
package com.tordalix.sincroguia.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NowNext {

    /**
     * channel is a plain string rather than a Channel object, and channelName is stored alongside
     * it as given.
     */
    private String    channel;
    private String    channelName;
    private String    logo;
    private GuideItem now;
    private GuideItem next;
    /**
     * nextNext is read from the JSON key "nextNext" by the default Jackson naming from its getter
     * and setter.
     */
    private GuideItem nextNext;



    public NowNext() { }



    // GETTERS / SETTERS

    public String getChannel()
    {
        return channel;
    }

    public void setChannel(String channel)
    {
        this.channel = channel;
    }

    public String getChannelName()
    {
        return channelName;
    }

    public void setChannelName(String channelName)
    {
        this.channelName = channelName;
    }

    public String getLogo()
    {
        return logo;
    }

    public void setLogo(String logo)
    {
        this.logo = logo;
    }

    public GuideItem getNow()
    {
        return now;
    }

    public void setNow(GuideItem now)
    {
        this.now = now;
    }

    public GuideItem getNext()
    {
        return next;
    }

    public void setNext(GuideItem next)
    {
        this.next = next;
    }

    public GuideItem getNextNext()
    {
        return nextNext;
    }

    public void setNextNext(GuideItem nextNext)
    {
        this.nextNext = nextNext;
    }

}
