/*
 * Java bindings to image routines in the native library boyaaphoto, which is loaded once when the
 * class is initialised; each method hands Bitmaps and parameters to native code.
 */
package com.lanveria.ddzcamera.core;

import android.graphics.Bitmap;

public class LanveriaMopi {

	static {
		// Must complete before any native method runs, or those calls throw UnsatisfiedLinkError.
		System.loadLibrary("boyaaphoto");
	}

	public native void setJNIEnv();

	public native void mainThread(Bitmap bmp);

	/**
	 * 黑白化
	 */
	public native void convertToGray(Bitmap source, Bitmap output);

	/**
	 * 查找边缘
	 */
	public native void findEdges(Bitmap source, Bitmap output);

	/**
	 * 负片效果
	 */
	public native double invert(Bitmap source);

	/**
	 * 调整亮度
	 */
	public native double adjustLight(Bitmap source, int brightness);

	/**
	 * 调整亮度
	 */
	public native void changeBrightness(int brightness, Bitmap source);

	public native double beeps(Bitmap source);

	/**
	 * beeps 的回调
	 */
	public static void beeps_callback(int isSuccess) {
		// Only prints a marker; isSuccess is ignored.
		System.out.println("runned");
	}

	public native double beepsByStrenthy(Bitmap source, int strenthy);

	public native double desaturate(Bitmap source);

	/**
	 * 简单模糊
	 */
	public native double simplebeeps(Bitmap source);

	/**
	 * 分层/碎片效果
	 */
	public native double fragment(Bitmap source);

}
