/*
 * Keeps one process-wide store of session state: the login flag, the user model, platform
 * credentials, language, UTC offset, the PVR login event, the channel map, the premium flag and
 * interstitial-dialog counters. getInstance() creates the store on its first call and returns that
 * same object afterwards, so a value set through any setter is seen by every later caller. The
 * constructor starts the store logged out, with language "DEFAULT" and an empty channel map; every
 * other field keeps its Java default (null, false or 0) until a setter runs.
 */
package com.tordalix.sincroguia.controller;

import com.tordalix.sincroguia.model.Channel;
import com.tordalix.sincroguia.model.User;
import com.tordalix.sincroguia.record.server.ServerEventLoginPVR;

import java.util.LinkedHashMap;
import java.util.Map;

public class UserSingleton {

    private boolean isLogged;
    private User user;
    /**
     * Stays null until setFirstPage is called, because it is a boxed Integer.
     */
    private Integer firstPage;
    private String platformUser;
    private String platformPassword;
    private String language;
    private ServerEventLoginPVR loginPVR;
    private Map<Integer, Channel> allChannels;
    private String utcOffset;
    private boolean isPremium;
    private int numSeenInterstitialDialog;
    private boolean showInterstitialDialog;
    /**
     * Starts null, is filled by the first getInstance() call, and is never reset by this class.
     */
    private static UserSingleton instance = null;

    /**
     * Protected rather than private, so subclasses and classes in the same package can also create
     * separate instances that bypass getInstance().
     */
    protected UserSingleton() {
        this.isLogged = false;
        this.language = "DEFAULT";
        // A LinkedHashMap keeps channels in the order they were put in, so iterating the map gives
        // back that insertion order.
        this.allChannels = new LinkedHashMap<Integer, Channel>();
    }

    /**
     * Builds the instance only when none exists, so the initial values set in the constructor
     * apply once per process.
     */
    public static UserSingleton getInstance() {
        if (instance == null)
            instance = new UserSingleton();

        return instance;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getUtcOffset() {
        return utcOffset;
    }

    public void setUtcOffset(String utcOffset) {
        this.utcOffset = utcOffset;
    }

    public Integer getFirstPage() {
        return firstPage;
    }

    public void setFirstPage(Integer firstPage) {
        this.firstPage = firstPage;
    }

    public boolean isLogged() {
        return isLogged;
    }

    public void setLogged(boolean isLogged) {
        this.isLogged = isLogged;
    }

    public String getPlatformUser() {
        return platformUser;
    }

    public void setPlatformUser(String platformUser) {
        this.platformUser = platformUser;
    }

    public String getPlatformPassword() {
        return platformPassword;
    }

    public void setPlatformPassword(String platformPassword) {
        this.platformPassword = platformPassword;
    }

    public ServerEventLoginPVR getLoginPVR() {
        return loginPVR;
    }

    public void setLoginPVR(ServerEventLoginPVR loginPVR) {
        this.loginPVR = loginPVR;
    }

    /**
     * Returns the stored map itself, so a caller that adds or removes entries changes the shared
     * state seen by everyone.
     */
    public Map<Integer, Channel> getAllChannels() {
        return allChannels;
    }

    /**
     * Replaces the whole map, including its ordering; after a null is passed, getAllChannels
     * returns null.
     */
    public void setAllChannels(Map<Integer, Channel> allChannels) {
        this.allChannels = allChannels;
    }

    public boolean isPremium() {
        return isPremium;
    }

    public void setPremium(boolean isPremium) {
        this.isPremium = isPremium;
    }

    /**
     * A plain counter: this class never increments it, so callers must read it, add to it and
     * write it back.
     */
    public int getNumSeenInterstitialDialog() {
        return numSeenInterstitialDialog;
    }

    public void setNumSeenInterstitialDialog(int numSeenInterstitialDialog) {
        this.numSeenInterstitialDialog = numSeenInterstitialDialog;
    }

    public boolean isShowInterstitialDialog() {
        return showInterstitialDialog;
    }

    public void setShowInterstitialDialog(boolean showInterstitialDialog) {
        this.showInterstitialDialog = showInterstitialDialog;
    }


}
