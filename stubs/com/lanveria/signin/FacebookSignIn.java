/*
 * Stand-in for Facebook sign-in (the Facebook SDK is not served, and sign-in is not rebuilt here):
 * nobody ever signs in, so login and logout both answer Lua with the state "not signed in",
 * {"login":0}.
 */
package com.lanveria.signin;

import android.app.Activity;

public class FacebookSignIn {
    private static final String NOT_SIGNED_IN = "{\"login\":0}";

    public static String login(Activity activity) {
        return NOT_SIGNED_IN;
    }

    public static String logout(Activity activity) {
        return NOT_SIGNED_IN;
    }
}
