package com.tordalix.sincroguia.fragments.login;

import com.facebook.Session;

/**
 * Startup login of the stored Facebook user, as LoginInitFragment but with the token of the kept
 * Facebook session.
 */
public class LoginFacebookFragment extends LoginInitFragment {

    @Override
    protected void requestForLogin() {
        Session session = Session.openActiveSessionFromCache(getActivity());
        if (session != null) {
            userSgl.getUser().setFacebookToken(session.getAccessToken());
            requestForLoginWithFacebook();
        } else {
            // Without a kept session there is no token to log in with, so the login fails.
            onConnectionFailed(null);
        }
    }
}
