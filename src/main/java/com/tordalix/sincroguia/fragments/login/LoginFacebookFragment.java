package com.tordalix.sincroguia.fragments.login;

import android.os.Bundle;

import com.facebook.Session;
import com.tordalix.sincroguia.activities.SplashScreenActivity;
import com.tordalix.sincroguia.fragments.BaseVolleyFragment;
import com.tordalix.sincroguia.model.ServerError;

/**
 * Startup login of the stored Facebook user with the token of the kept Facebook session. The
 * splash activity is closed whether it succeeds or fails.
 */
public class LoginFacebookFragment extends BaseVolleyFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Session session = Session.openActiveSessionFromCache(getActivity());
        if (userSgl.getUser() != null && session != null) {
            userSgl.getUser().setFacebookToken(session.getAccessToken());
            requestForLoginWithFacebook();
        } else {
            // Without a kept session there is no token to log in with.
            closeFragmentWithError();
        }
    }

    @Override
    public void connectionFinished(String jsonObject, String functionName) {
        super.connectionFinished(jsonObject, functionName);
        closeFragment();
    }

    @Override
    public void serverReturnsError(ServerError error, String functionName) {
        closeFragmentWithError();
    }

    @Override
    public void onConnectionFailed(String error) {
        closeFragmentWithError();
    }

    private void closeFragmentWithError() {
        userSgl.setUser(null);
        closeFragment();
    }

    private void closeFragment() {
        getFragmentManager().popBackStack();
        ((SplashScreenActivity) getActivity()).closeActivity();
    }
}
