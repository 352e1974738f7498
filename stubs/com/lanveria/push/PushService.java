/*
 * Stand-in for the push service (Getui; its SDK is not served, and the service is not rebuilt
 * here): turning push on always succeeds and answers {"push":1}; no message ever arrives and there
 * is no client id.
 */
package com.lanveria.push;

import android.content.Context;

public class PushService {
    public static String turnOnPush(Context context) {
        return "{\"push\":1}";
    }
}
