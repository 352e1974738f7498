package com.galmevex.pay;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * 本次安装的唯一标识：第一次取时生成，保存在应用的 files 目录
 */
class InstallationId {

	private static final String FILE_NAME = "INSTALLATION";

	/**
	 * Synchronized so two first calls in this process cannot each write a different UUID.
	 */
	public static synchronized String getInstallationId(Context context) {
		File file = new File(context.getFilesDir(), FILE_NAME);
		try {
			if (!file.exists()) {
				FileOutputStream out = new FileOutputStream(file);
				out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
				out.close();
			}
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			// This reads the whole file, so every later call returns the UUID the first call
			// wrote.
			byte[] bytes = new byte[(int) file.length()];
			in.readFully(bytes);
			in.close();
			return new String(bytes, "UTF-8");
		} catch (IOException e) {
			// A storage failure surfaces as an unchecked exception, never as a null id.
			throw new RuntimeException(e);
		}
	}
}
