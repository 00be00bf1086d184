/*
 * Plain data holder for one navigation entry, deserialized by Jackson with unknown JSON properties
 * skipped rather than rejected. Integer constants identify entries: 100–108 for menu sections and
 * 1–11 for drawer items. The two ranges do not overlap, so the single id field can hold either
 * kind.
 */
package com.tordalix.sincroguia.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MenuItem {

    // Menu items
    public static final int ID_HOME          = 100;
    public static final int ID_SPORTS        = 101;
    public static final int ID_TVSHOWS       = 102;
    public static final int ID_TVSERIES      = 103;
    public static final int ID_NEWS          = 104;
    public static final int ID_CINEMA        = 105;
    /**
     * Numbered 108, above ID_TVGAMES at 107; no constant here takes 106.
     */
    public static final int ID_CHILD         = 108;
    public static final int ID_TVGAMES       = 107;
    
    // Drawer items
    public static final int ID_CHECKIN       =   1;
    public static final int ID_FREEAD        =   2;
    public static final int ID_GUIDE         =   3;
    public static final int ID_HIGHLITHED    =   4;
    public static final int ID_NOWNEXT       =   5;
    public static final int ID_RECOMMENDED   =   6;
    public static final int ID_FAVORITED     =   7;
    public static final int ID_TOP_RATED     =   8;
    /**
     * Jumps from 8 to 10; no drawer constant here takes 9.
     */
    public static final int ID_GENRE         =  10;
    public static final int ID_CONTACT       =  11; 
    
    
    /**
     * Boxed, so it stays null until setId is called; neither constructor sets it.
     */
    private Integer id;
    private String  title;
    private String  num;
    private boolean haveNum;
    private boolean isPremium;



    /**
     * No-argument constructor that Jackson uses before filling values through the setters.
     */
    public MenuItem() { }
    
    public MenuItem(String title) 
    {
        this.title = title;
    }

    public MenuItem(String title, String num, boolean haveNum, boolean isPremium)
    {
        this.num       = num;
        this.title     = title;
        this.haveNum   = haveNum;
        this.isPremium = isPremium;
    }



    // GETTERS / SETTERS
    
    public Integer getId() 
    {
        return id;
    }

    public void setId(Integer id) 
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

    public String getNum() 
    {
        return num;
    }

    public void setNum(String num) 
    {
        this.num = num;
    }

    /**
     * Under Jackson's bean naming, these accessor pairs map to the JSON properties "haveNum" and
     * "premium", not "isPremium".
     */
    public boolean isHaveNum() 
    {
        return haveNum;
    }

    public void setHaveNum(boolean haveNum) 
    {
        this.haveNum = haveNum;
    }

    public boolean isPremium() 
    {
        return isPremium;
    }

    public void setPremium(boolean isPremium) 
    {
        this.isPremium = isPremium;
    }

}
