package com.lanveria.util;

import com.lanveria.app.common.OnThreadTask;
import com.lanveria.app.common.ThreadTask;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.made.AppActivity;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	/** Lowercase hex MD5 of the file, or null when it cannot be read. */
	public static String fileMD5(String path) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// A missing or unreadable path ends in the IOException branch and a null result.
			InputStream in = new FileInputStream(path);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					md.update(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest()) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (IOException e) {
			return null;
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}

	/**
	 * Checks patchUpdate.newApkPath against patchUpdate.md5 in the background; Lua hears VerifyMD5
	 * with the file's MD5 when they match, and a failure when they do not.
	 */
	public static void startVerify() {
		final String path = AppActivity.dict_get_string("patchUpdate", "newApkPath");
		final String expected = AppActivity.dict_get_string("patchUpdate", "md5");
		ThreadTask.start(AppActivity.mActivity, "", false, new OnThreadTask() {
			String md5;

			@Override
			public void onThreadRun() {
				md5 = fileMD5(path);
			}

			@Override
			public void onAfterUIRun() {
				// fileMD5 gives lowercase hex, so case is ignored; a null expected value or an
				// unreadable file counts as a mismatch.
				final boolean same = md5 != null && md5.equalsIgnoreCase(expected);
				AppActivity.mActivity.runOnLuaThread(new Runnable() {
					public void run() {
						// On a mismatch Lua gets null in place of the computed MD5.
						HandlerManager.getHandlerManager().luaCallEvent("VerifyMD5", same ? md5 : null);
					}
				});
			}

			@Override
			public void onUIBackPressed() {
			}
		});
	}
}
