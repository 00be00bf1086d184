/*
 * Tells whether the whole string matches Android's EMAIL_ADDRESS pattern.
 */
package com.tordalix.sincroguia.utils;

import android.util.Patterns;

public class Validator {

    public static boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
