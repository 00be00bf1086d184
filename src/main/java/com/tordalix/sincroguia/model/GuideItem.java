/*
 * Holds one programme slot in a channel's guide as read from server JSON. Besides the raw start
 * and end strings, it derives Date values and an HH:mm start label by parsing those strings with a
 * new Utils on each call, so nothing is cached. It is Serializable along with its Program.
 */
package com.tordalix.sincroguia.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.io.Serializable;
import com.tordalix.sincroguia.utils.Utils;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GuideItem implements Serializable {

    private Integer id;
    private Program program;
    private String  start;
    private String  end;
    private String  idChannel;



    public GuideItem() { }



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

    public void setIdChannel(String idChannel)
    {
        this.idChannel = idChannel;
    }

    // Derived from start and end ("yyyy-MM-dd HH:mm:ss"), so the guide's filler slots get them too.

    public Date getDateStart()
    {
        // The pattern must match the server's start text exactly. What a null or malformed start
        // yields depends on Utils.getDateFromString.
        return new Utils().getDateFromString(start, "yyyy-MM-dd HH:mm:ss");
    }

    public Date getDateEnd()
    {
        return new Utils().getDateFromString(end, "yyyy-MM-dd HH:mm:ss");
    }

    public String getHourStart()
    {
        // The label is built by parsing start and formatting it again. For example, a start ending
        // in "21:30:00" gives "21:30".
        return new Utils().getStringFromDate(getDateStart(), "HH:mm");
    }

}
