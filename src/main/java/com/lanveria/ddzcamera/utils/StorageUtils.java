package com.lanveria.ddzcamera.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtils {

	/** True when the SD card is mounted for reading and writing. */
	public static boolean externalMemoryAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Free bytes on the SD card, or -1 when it is not mounted. */
	public static long getAvailableExternalMemorySize() {
		if (!externalMemoryAvailable()) {
			return -1;
		}
		return getAvailableSize(Environment.getExternalStorageDirectory());
	}

	/** Free bytes in the phone's own storage. */
	public static long getAvailableInternalMemorySize() {
		return getAvailableSize(Environment.getDataDirectory());
	}

	private static long getAvailableSize(File path) {
		StatFs stat = new StatFs(path.getPath());
		// The cast comes before the multiply, so block count times block size is worked in long
		// and cannot overflow int on a large card.
		return (long) stat.getAvailableBlocks() * stat.getBlockSize();
	}
}
