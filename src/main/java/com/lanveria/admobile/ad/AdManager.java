/*
 * Declares seven operations, each given an Android Context and an untyped HashMap of parameters,
 * with no required call order stated.
 */
package com.lanveria.admobile.ad;

import android.content.Context;

import java.util.HashMap;

public interface AdManager {
    /**
     * The raw HashMap gives keys and values as Object, so implementers must cast them.
     */
    void customEvent(Context context, HashMap hashMap);

    void login(Context context, HashMap hashMap);

    void logout(Context context, HashMap hashMap);

    void pay(Context context, HashMap hashMap);

    void play(Context context, HashMap hashMap);

    void register(Context context, HashMap hashMap);

    void start(Context context, HashMap hashMap);
}
