/*
 * Reads device memory figures: the total comes from the first line of /proc/meminfo, and available
 * memory, threshold and the low-memory flag come from ActivityManager.MemoryInfo. All sizes are in
 * MB. getMemory sends all four as a JSON event to Lua on the Lua thread. The ...ForLua methods
 * instead write strings into the TerminalInfoTable dictionary through AppActivity.dict_set_string.
 * Each getter queries the system afresh.
 */
package com.lanveria.util;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.enginetcp.Game;
import com.lanveria.made.AppActivity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.TreeMap;

public class MemoryUtil {
	private static final String TAG = "MemoryUtil";
	private static final String MEM_INFO_PATH = "/proc/meminfo";
	private static final String DICT_NAME = "TerminalInfoTable";
	
	private static final String DICT_KEY_TOTAL_MEMORY = "total_memory";
	private static final String DICT_KEY_AVAIL_MEMORY = "avail_memory";
	private static final String DICT_KEY_IS_LOW_MEMORY = "is_low_memory";
	private static final String DICT_KEY_MEMORY_THRESHOLD = "memory_threshold";
	
	private static String strDicName;
	private static String totalMem;
	private static String availMem;
	private static String threshold;
	private static String lowMemory;
	
	
	public static void getMemory(final String dicName)
	{
		// The values go into static fields that the Runnable reads later on the Lua thread. If a
		// second call lands before the first Runnable runs, both events carry the newer values.
		strDicName = dicName;
		// Concatenation turns the numbers into decimal text, and lowMemory becomes "true" or
		// "false".
		totalMem = getTotalMemory() + "";
		availMem = getAvailMemory(Game.mActivity) + "";
		threshold = getMemoryThreshold(Game.mActivity) + "";
		lowMemory = getIsLowMemory(Game.mActivity) + "";
		Game.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				TreeMap<String, Object> map = new TreeMap<String, Object>();
				map.put("totalMem", totalMem);
				map.put("availMem", availMem);
				map.put("threshold", threshold);
				map.put("lowMemory", lowMemory);

				HandlerManager.getHandlerManager().luaCallEvent(strDicName, new JsonUtil(map).toString());
			}
		});
	}

	/**
	 * 获取系统总内存,可用内存,是否低内存,内存临界值
	 * */
	public static void getTotalMemoryInfosForLua(Context context) {
		// One snapshot supplies availMem, threshold and lowMemory, so these three agree with each
		// other, which three separate getter calls would not promise.
		MemoryInfo mi = getMemoryInfo(context);
		String totalMem = getTotalMemory() + "";
		// Bytes become MB by integer division, so 3221225472 gives 3072.
		String availMem = mi.availMem / (1024 * 1024) + "";

		String lowMemory = mi.lowMemory + "";

		String threshold = mi.threshold / (1024 * 1024) + "";

		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_TOTAL_MEMORY, totalMem);
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_AVAIL_MEMORY, availMem);
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_IS_LOW_MEMORY, lowMemory);
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_MEMORY_THRESHOLD,
				threshold);
	}

	/**
	 * 获取系统总内存
	 * */
	public static void getTotalMemoryForLua(Context context) {
		String totalMem = getTotalMemory() + "";

		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_TOTAL_MEMORY, totalMem);
	}

	/**
	 * 获取系统可用内存
	 * */
	public static void getAvailMemoryForLua(Context context) {
		String availMem = getAvailMemory(context) + "";

		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_AVAIL_MEMORY, availMem);
	}

	/**
	 * 获取是否低内存
	 * */
	public static void getIsLowMemoryForLua(Context context) {
		String lowMemory = getIsLowMemory(context) + "";

		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_IS_LOW_MEMORY, lowMemory);
	}

	/**
	 * 获取内存临界值
	 * */
	public static void getMemoryThresholdForLua(Context context) {
		String threshold = getMemoryThreshold(context) + "";

		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_MEMORY_THRESHOLD,
				threshold);
	}

	/**
	 * 系统总内存
	 * */
	public static long getTotalMemory() {
		long totalMemory = 0;
		try {
			FileReader fileReader = new FileReader(MEM_INFO_PATH);
			BufferedReader reader = new BufferedReader(
					fileReader, 8192);
			// This line looks like "MemTotal: 3900000 kB". Splitting on whitespace puts the kB
			// figure at fields[1], and dividing by 1024 gives 3808.
			String firstLine = reader.readLine();// 读取meminfo第一行，系统总内存大小

			String[] fields = firstLine.split("\\s+");

			// 获得系统总内存，由KB换算为MB
			totalMemory = Integer.valueOf(fields[1]).intValue() / 1024;
			reader.close();

		} catch (IOException e) {
		}
		// This stays 0 when the file cannot be opened or read.
		return totalMemory;
	}

	/**
	 * MemoryInfo对象,可以直接用来获取系统可用内存,剩余内存对应的临界值和低内存状态运行判定
	 * */
	public static MemoryInfo getMemoryInfo(Context context) {
		// Each call builds a fresh MemoryInfo, so the result is a new snapshot rather than a
		// cached one.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		MemoryInfo mi = new MemoryInfo();
		am.getMemoryInfo(mi);
		return mi;
	}

	/**
	 * 系统可用内存
	 * */
	public static long getAvailMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		MemoryInfo mi = new MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem / (1024 * 1024);
	}

	/**
	 * 系统剩余内存对应的临界值
	 * */
	public static long getMemoryThreshold(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		MemoryInfo mi = new MemoryInfo();
		am.getMemoryInfo(mi);
		// threshold is the available-memory level below which the system counts memory as low. It
		// is converted from bytes to MB the same way as availMem.
		return mi.threshold / (1024 * 1024);
	}

	/**
	 * 系统是否处于低内存(系统内存不足)运行
	 * */
	public static boolean getIsLowMemory(Context context){
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		MemoryInfo mi = new MemoryInfo();
		am.getMemoryInfo(mi);
		// This is true once available memory has dropped to the threshold or below.
		return mi.lowMemory;
	}
}
