/*
 * Accepts each lifecycle callback it overrides and does nothing with it, so any event routed to
 * this manager is dropped without error. Instances come only from getInstance, because the
 * constructor is private.
 */
package com.lanveria.admobile.ad.inmob;

import android.content.Context;

import com.lanveria.admobile.ad.AdManager;

import java.util.HashMap;

public class InmobManager implements AdManager {
	public static final String TAG="Inmob";

	public static InmobManager mInmobManager;   //InmobManager单例
	private static byte[] sync = new byte[1];

	/**
	 * 单例模式，取单例
	 */
    public static InmobManager getInstance() {
    	// Creates the instance on the first call; later calls return that same object.
    	if (mInmobManager == null) {
    		mInmobManager = new InmobManager();
    	}
    	return mInmobManager;
    }
    private InmobManager(){}
	/**
	 * Every override has an empty body, so context and paraterMap are ignored and null arguments
	 * are harmless.
	 */
	@Override
	public void start(Context context,HashMap paraterMap) {}
	@Override
	public void register(Context context,HashMap paraterMap) {}
	@Override
	public void login(Context context,HashMap paraterMap) {}
	@Override
	public void play(Context context,HashMap paraterMap) {}
	@Override
	public void pay(Context context,HashMap paraterMap) {}
	@Override
	public void logout(Context context,HashMap paraterMap) {}
	@Override
	public void customEvent(Context context,HashMap paraterMap) {}

}
