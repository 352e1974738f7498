/*
 * Stand-in for the C++/Lua engine, which is not part of this project. It keeps the Lua-side
 * dictionary that AppActivity's dict_* calls read and write, prints each call_lua, runs the
 * "Lua thread" on the main looper, and makes Lua's call into Java the way the engine does.
 */
package com.lanveria.engine;

import android.os.Handler;
import android.os.Looper;

import com.lanveria.enginetcp.Game;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LuaEngine {
    private static final Map<String, Map<String, Object>> dict = new TreeMap<String, Map<String, Object>>();
    /** Every line call_lua printed, in order. */
    public static final List<String> calls = new ArrayList<String>();

    public static synchronized void reset() {
        dict.clear();
        calls.clear();
    }

    public static synchronized Map<String, Object> group(String group) {
        Map<String, Object> g = dict.get(group);
        if (g == null) {
            g = new TreeMap<String, Object>();
            dict.put(group, g);
        }
        return g;
    }

    public static synchronized String dict_get_string(String group, String key) {
        Object v = dict.containsKey(group) ? dict.get(group).get(key) : null;
        return v == null ? null : v.toString();
    }

    public static synchronized int dict_get_int(String group, String key, int def) {
        String v = dict_get_string(group, key);
        try {
            return v == null ? def : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static synchronized void dict_set_string(String group, String key, String value) {
        group(group).put(key, value);
    }

    public static synchronized void dict_set_int(String group, String key, int value) {
        group(group).put(key, value);
    }

    /** Lua's global function fn is called; for "event_call" it reads the event the way Lua does. */
    public static void call_lua(String fn) {
        String line;
        synchronized (LuaEngine.class) {
            String key = dict_get_string("LuaEventCall", "LuaEventCall");
            line = fn + " " + key + " CallResult=" + dict_get_string(key, "CallResult") + " " + key
                    + "_result=" + dict_get_string(key, key + "_result");
            calls.add(line);
        }
        System.out.println(line);
    }

    public static void runOnLuaThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Lua calls Java: the method name goes into LuaCallEvent, then the engine enters Game. */
    public static void callJava(final String method) {
        dict_set_string("LuaCallEvent", "LuaCallEvent", method);
        Game.onLuaCall();
    }
}
