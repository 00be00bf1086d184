/*
 * Pairs a programme with one of its airings as read from server JSON. It is Serializable because
 * both Program and EventItem are.
 */
package com.tordalix.sincroguia.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Ficha implements Serializable {

    /**
     * These are the same strings as Program's, "1" and "0", so code that holds a Ficha can compare
     * its program's favorite value against them.
     */
    public static final String FAVORITE   = Program.FAVORITE;
    public static final String UNFAVORITE = Program.UNFAVORITE;

    private Program   program;
    private EventItem event;



    public Ficha() { }



    // GETTERS / SETTERS

    public Program getProgram()
    {
        return program;
    }

    public void setProgram(Program program)
    {
        this.program = program;
    }

    public EventItem getEvent()
    {
        return event;
    }

    public void setEvent(EventItem event)
    {
        this.event = event;
    }

}
