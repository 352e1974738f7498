/*
 * Caches the screen's pixel size once and serves it, with helpers for the shorter and longer side,
 * the SDK level and dp-to-pixel conversion.
 */
package com.lanveria.ddzcamera.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

public class PhoneInfo {
	static boolean isInit = false;
	private static int mPhoneWidth = 0;
	private static int mPhoneHeight = 0;
	
	private PhoneInfo() {
		
	}
	
	public static void init(Context context){
		// Only the first call measures, and later calls keep those values even after rotation.
		// Before any call, every size getter returns 0.
		if(!isInit){
			DisplayMetrics dm = context.getApplicationContext().getResources()
						.getDisplayMetrics();
			mPhoneWidth = dm.widthPixels;
			mPhoneHeight = dm.heightPixels;		
			isInit = true;
		}
	}
	
	public static int getWidth(){
		return mPhoneWidth;
	}
	
	public static int getHeight(){
		return mPhoneHeight;
	}
	
	//获取os的sdk版本
	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}
	
	public static int getNarrowSideSize() {
		return mPhoneWidth < mPhoneHeight ? mPhoneWidth : mPhoneHeight;
	}
	
	public static int getLongSideSize() {
		return mPhoneWidth > mPhoneHeight ? mPhoneWidth : mPhoneHeight;
	}
	
	public static int dipTopx(Context context, float dpValue){   
        final float scale = context.getResources().getDisplayMetrics().density;   
        // Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 = 5
        // px.
        return (int) (dpValue * scale + 0.5f);   
	}
}
