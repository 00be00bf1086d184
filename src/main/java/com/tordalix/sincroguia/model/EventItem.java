/*
 * Holds one scheduled airing of a programme as read from server JSON, with its own channel name
 * and logo next to the nested Program. It is Serializable, which depends on Program being
 * Serializable too. The times come both as raw start and end strings and as separate day and hour
 * strings. None of them is parsed here, unlike GuideItem, which derives Date values from its
 * strings.
 */
package com.tordalix.sincroguia.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EventItem implements Serializable {

    /**
     * id is boxed, so a missing key leaves it null rather than 0.
     */
    private Integer id;
    private Program program;
    /**
     * dayStartStr and hourStartStr are stored exactly as the JSON gives them. Nothing here checks
     * that they agree with start.
     */
    private String  dayStartStr;
    private String  hourStartStr;
    private String  channelLogoTransparent;
    private String  channelName;
    private String  start;
    private String  end;



    public EventItem() { }



    // GETTERS / SETTERS

    public Integer getId()
    {
        return id;
    }

    public void setId(Integer id)
    {
        this.id = id;
    }

    public Program getProgram()
    {
        return program;
    }

    public void setProgram(Program program)
    {
        this.program = program;
    }

    public String getDayStartStr()
    {
        return dayStartStr;
    }

    public void setDayStartStr(String dayStartStr)
    {
        this.dayStartStr = dayStartStr;
    }

    public String getHourStartStr()
    {
        return hourStartStr;
    }

    public void setHourStartStr(String hourStartStr)
    {
        this.hourStartStr = hourStartStr;
    }

    public String getChannelLogoTransparent()
    {
        return channelLogoTransparent;
    }

    public void setChannelLogoTransparent(String channelLogoTransparent)
    {
        this.channelLogoTransparent = channelLogoTransparent;
    }

    public String getChannelName()
    {
        return channelName;
    }

    public void setChannelName(String channelName)
    {
        this.channelName = channelName;
    }

    public String getStart()
    {
        return start;
    }

    public void setStart(String start)
    {
        this.start = start;
    }

    public String getEnd()
    {
        return end;
    }

    public void setEnd(String end)
    {
        this.end = end;
    }

}
