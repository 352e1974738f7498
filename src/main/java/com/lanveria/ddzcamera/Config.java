package com.lanveria.ddzcamera;

import android.os.Environment;

public class Config {
	
	public static final int MIN_SDK_VERSION = 11;
	
	//内存最低限制
	/**
	 * Multiplied out, this is 2,097,152 bytes, the least free space checkStorage accepts.
	 * The crop screen also reads a kept photo back through a buffer of this size.
	 */
	public static final int MAX_STORAGE_SIZE = 1024 * 1024 * 2;
	
	public static boolean isDebug = false;
	
	//为true时从传入的bundle读取参数
	public static boolean isLib = true;
	
	public static int currentCameraId = -1;
	
	//图片保存地址
	public static String IMAGE_PATH = Environment.getExternalStorageDirectory()+"/.com.lanveria.engineddz.main/images/";
	
	public static String IMAGE_DEFAULT_NAME = "lanveria_camera_temp";

}
