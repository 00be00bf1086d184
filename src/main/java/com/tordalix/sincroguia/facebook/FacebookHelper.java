/*
 * Ties an Activity's lifecycle to the Facebook SDK's UiLifecycleHelper and keeps the access token
 * of the most recently opened session. onCreate must run first: it builds the helper around a
 * status callback that routes every session change into onSessionStateChange. The other lifecycle
 * methods forward to the helper only once it exists. onActivityResult also rechecks the active
 * session itself. logout closes the session and clears its stored token. The helper-side token
 * field, however, keeps whatever value it last held.
 */
package com.tordalix.sincroguia.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;

public class FacebookHelper {

    private static final String TAG = "FacebookHelper";
    private UiLifecycleHelper uiHelper;
    /**
     * Starts as an empty string. It is overwritten each time a session reports as opened, and
     * nothing in this class empties it again on logout or close.
     */
    private String facebookToken;

    public FacebookHelper() {
        this.facebookToken = "";
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        log("onCreate");

        // callback is a field initializer that runs while this object is constructed, so it is
        // already set when this line passes it to the helper.
        uiHelper = new UiLifecycleHelper(activity, callback);
        uiHelper.onCreate(savedInstanceState);
    }

    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    public void onSessionStateChange(Session session,
                                     SessionState state,
                                     Exception exception) {

        log("onSessionStateChange");

        if (state.isOpened()) {
            log("Logged in...");

            // Stores the token on every opened-state change, so a refreshed session replaces the
            // earlier value.
            this.facebookToken = session.getAccessToken();

        } else if (state.isClosed()) {
            log("Logged out...");
        } else {
            log("Other..." + state);
        }
    }

    public void onResume() {
        log("onResume");

        if (uiHelper != null) {
            uiHelper.onResume();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        log("onActivityResult");

        if (uiHelper != null) {
            uiHelper.onActivityResult(requestCode, resultCode, data);
        }

        // After forwarding the result, reads the active session directly; if it is opened or
        // closed, the same state handling runs here with a null exception. A session still in some
        // other state is left for the callback.
        Session session = Session.getActiveSession();
        if (session != null && (session.isOpened() || session.isClosed())) {
            onSessionStateChange(session, session.getState(), null);
        }
    }

    public void onPause() {
        log("onPause");

        if (uiHelper != null) {
            uiHelper.onPause();
        }
    }

    public void onDestroy() {
        log("onDestroy");

        if (uiHelper != null) {
            uiHelper.onDestroy();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        log("onSaveInstanceState");

        if (uiHelper != null) {
            uiHelper.onSaveInstanceState(outState);
        }
    }


    /**
     * Does nothing when there is no active session or it is already closed. Any exception is only
     * printed and not rethrown.
     */
    public void logout() {
        try {
            Session session = Session.getActiveSession();
            if (session != null) {
                if (!session.isClosed()) {
                    session.closeAndClearTokenInformation();
                    log("--— FACEBOOK LOGOUT —--");

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // GETTERS & SETTERS
    public String getFacebookToken() {
        return this.facebookToken;
    }

    public void setFacebookToken(String facebookToken) {
        this.facebookToken = facebookToken;
    }

    /**
     * The body is empty, so every log call in this class produces no output.
     */
    private static void log(String string) {
    }
}
