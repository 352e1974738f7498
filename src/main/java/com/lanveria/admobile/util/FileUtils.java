/*
 * Saves and loads whole strings in the app's private internal files, so write and read round-trip
 * a string by file name. Errors in either method are logged instead of thrown.
 */
package com.lanveria.admobile.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
* 读写文件的util
* @ClassName FileUtils
 */
public class FileUtils {
	public static final String TAG ="FileUtils";
	/**
	 * 保存数据到文件
	 * @param context
	 * @param fileName
	 * @param message
	 */
	public static void write(Context context,String fileName,String message){
		// MODE_PRIVATE replaces any existing content rather than appending to it.
		try {
			//创建一个输出流写入数据
			FileOutputStream fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			// getBytes uses the platform default charset, which matches the toString call used
			// when reading.
			fileOutputStream.write(message.getBytes());
			fileOutputStream.close();
		} catch (Exception e) {
			BDebug.e(TAG, "write error", e);
		}
	}
	
	/**
	 * 读取文件数据
	 * @param context
	 * @param fileName
	 * @return
	 */
	public static String read(Context context,String fileName){
		// This stays empty when the file is missing or reading fails.
		String json ="";
		try {
			//获取输入流
			FileInputStream fileInputStream = context.openFileInput(fileName);
			//创建一个缓存流
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			byte[] bytes = new byte[1024];
			int length = 0;
			//读取数据
			while ((length = fileInputStream.read(bytes)) > 0) {
				byteArrayOutputStream.write(bytes,0,length);
			}
			fileInputStream.close();
			//读取的数据结果
			json = byteArrayOutputStream.toString();
		} catch (Exception e) {
			BDebug.e(TAG, "read error", e);
		}
		return json;
	}
}
