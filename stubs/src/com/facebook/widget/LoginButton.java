// Stand-in for Facebook SDK 3's widget.LoginButton: a plain button that signs in with the token of a setting and returns to its fragment's onActivityResult.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

import java.util.List;

public class LoginButton extends Button {

    private static String loginToken;

    private Fragment fragment;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn();
            }
        });
    }

    /**
     * Sets the token the login answers with (an empty one fails the login). Until set, it is the
     * system property facebook.token.
     */
    public static void setLoginToken(String token) {
        loginToken = token;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setReadPermissions(List<String> permissions) {
    }

    private void logIn() {
        String token = loginToken != null ? loginToken : System.getProperty("facebook.token", "");
        final int resultCode = Session.openForLogin(getContext(), token).isOpened()
                ? Activity.RESULT_OK : Activity.RESULT_CANCELED;

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fragment != null && fragment.isAdded()) {
                    fragment.onActivityResult(Session.LOGIN_REQUEST_CODE, resultCode, null);
                }
            }
        });
    }
}
