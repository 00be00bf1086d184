// Stand-in for Facebook SDK 3's Session: a sign-in session whose token is kept in SharedPreferences, where a later start finds it.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    /** Request code of the login result that LoginButton returns to its fragment. */
    public static final int LOGIN_REQUEST_CODE = 0xFB;

    private static final String CACHE = "facebook_session";
    private static final String CACHE_TOKEN = "token";

    private static Session activeSession;

    private final SharedPreferences cache;
    private String accessToken;
    private SessionState state;

    private Session(Context context, String accessToken) {
        this.cache = context.getApplicationContext().getSharedPreferences(CACHE, Context.MODE_PRIVATE);
        this.accessToken = accessToken;
        this.state = accessToken == null || accessToken.isEmpty()
                ? SessionState.CLOSED_LOGIN_FAILED : SessionState.OPENED;
    }

    /**
     * Makes the active session from the token the login screen answered: an empty token fails the
     * login, any other opens the session and is kept.
     */
    public static Session openForLogin(Context context, String token) {
        activeSession = new Session(context, token);
        if (activeSession.isOpened()) {
            activeSession.cache.edit().putString(CACHE_TOKEN, token).commit();
        }
        return activeSession;
    }

    /**
     * Opens the kept session and makes it the active one; null when none is kept.
     */
    public static Session openActiveSessionFromCache(Context context) {
        String token = context.getApplicationContext().getSharedPreferences(CACHE, Context.MODE_PRIVATE)
                .getString(CACHE_TOKEN, null);
        if (token == null) {
            return null;
        }
        activeSession = new Session(context, token);
        return activeSession;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public void closeAndClearTokenInformation() {
        cache.edit().remove(CACHE_TOKEN).commit();
        accessToken = null;
        state = SessionState.CLOSED;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }
}
