/*
 * Stand-in for Umeng's analytics SDK (the served jar lacks onError, onEventBegin and onEventEnd):
 * it records what the game reports, in order, and prints each record.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {
    /** Each record as "kind value", e.g. "event OpenGameByPush" or "error Lua crash: x". */
    public static final List<String> records = new ArrayList<String>();

    private static void record(String kind, String value) {
        synchronized (records) {
            records.add(kind + " " + value);
        }
        System.out.println("umeng " + kind + " " + value);
    }

    /**
     * Both settings are ignored here; Umeng's SDK uses them for its logging and session length.
     */
    public static void setDebugMode(boolean debug) {
    }

    public static void setSessionContinueMillis(long millis) {
    }

    public static void onError(Context context) {
        record("catchErrors", context.getPackageName());
    }

    public static void onResume(Context context) {
        record("resume", context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        record("pause", context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId) {
        record("event", eventId);
    }

    public static void onEventBegin(Context context, String eventId) {
        record("eventBegin", eventId);
    }

    public static void onEventEnd(Context context, String eventId) {
        record("eventEnd", eventId);
    }

    public static void reportError(Context context, String error) {
        record("error", error);
    }
}
