/*
 * Implements each overridden AdManager callback as an empty method, so events routed here are
 * accepted and dropped. The class also exposes advertiser id and key constants, and its only
 * instance is built through getInstance.
 */
package com.lanveria.admobile.ad.mat;

import android.content.Context;

import com.lanveria.admobile.ad.AdManager;

import java.util.HashMap;

public class MatManager implements AdManager {

    public static MatManager mMatManager;   //MatManager单例
	private static byte[] sync = new byte[1];

	/**
	 * 单例模式，取单例
	 */
    public static MatManager getInstance() {
    	// Creates the instance on the first call; later calls return that same object, since the
    	// constructor is private.
    	if (mMatManager == null) {
    		mMatManager = new MatManager();
    	}
    	return mMatManager;
    }
    private MatManager(){}
	/**
	 * Bodies are empty, so context and paraterMap are ignored and null arguments cause no error.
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
	
	/**
	 * Public constants that no method of this class reads.
	 */
	public static final String FR_MAT_ADID="YOUR_MAT_ADVERTISER_ID";
    public static final String FR_MAT_ADKEY="YOUR_MAT_ADVERTISER_KEY";

}
