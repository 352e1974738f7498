/*
 * Extracts a zip archive into a directory and reports the result to Lua. unZipFile reads each
 * entry in turn and rejects any entry whose canonical path falls outside the destination. For file
 * entries it creates the parent directories and copies the data in 4096-byte chunks. It returns
 * true only when the whole archive was read without an IOException. unZipFileForLua takes both
 * paths from JSON and runs unZipFile on a new thread. It then posts the "unZipFileForLua" event on
 * the Lua thread with result 1 or 0 and the paths.
 */
package com.lanveria.util;

import android.text.TextUtils;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.made.AppActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ZIPUtil {
	
	public static boolean unZipFile(String zipFilePath, String destUnZipPath) {
		if (TextUtils.isEmpty(zipFilePath) || TextUtils.isEmpty(destUnZipPath)) {
			return false;
		}
		boolean result = false;
		FileInputStream inputStream = null;
		BufferedOutputStream bufferOut = null;
		try {
			inputStream = new FileInputStream(zipFilePath);
			ZipInputStream zipInStream = new ZipInputStream(new BufferedInputStream(inputStream));
			ZipEntry zipEntry;
			String strEntry;
			File unZipFile;
			File parentFile;
				while ((zipEntry = zipInStream.getNextEntry()) != null) {
					byte[] buffer = new byte[4096];
					strEntry = zipEntry.getName();
					// The path is built by plain concatenation, so the destination needs a
					// trailing separator. "/data/x/" + "a/b.txt" gives "/data/x/a/b.txt", while
					// "/data/x" gives "/data/xa/b.txt".
					unZipFile = new File(destUnZipPath + strEntry);
					// An entry such as "../f" throws, which aborts the whole extraction with
					// result false. Files already written stay on disk.
					if (!isWithinDestination(destUnZipPath, unZipFile)) {
						throw new IOException("Zip entry outside destination: " + strEntry);
					}
					parentFile = new File(unZipFile.getParent());
					// Directory entries produce nothing by themselves. Directories are created
					// only as parents of file entries, so an empty directory in the archive is not
					// recreated.
					if (!zipEntry.isDirectory()) {
						if (!parentFile.exists()) {
							parentFile.mkdirs();
		                }
						bufferOut = new BufferedOutputStream(new FileOutputStream(unZipFile), 4096);
						int temp;
						while ((temp = zipInStream.read(buffer, 0, 4096)) != -1) {
							bufferOut.write(buffer, 0, temp);
	                    }
						bufferOut.flush();
						bufferOut.close();
						bufferOut = null;
						if (result) {
							result = false;
						}
					}
				}
				zipInStream.close();
				// This line is reached only after every entry has been extracted.
				result = true;
		} catch (FileNotFoundException e) {
			result = false;
		} catch (IOException e) {
			result = false;
		} finally {
			// Closes whichever streams an exception left open; errors while closing are ignored.
			try {
				if (null != bufferOut) {
					bufferOut.close();
					bufferOut = null;
				}
				if (null != inputStream) {
					inputStream.close();
					inputStream = null;
				}
			} catch (Exception e) {
			}
		}
		return result;
	}
	
	private static boolean isWithinDestination(String destUnZipPath, File file) throws IOException {
		// Canonical paths resolve ".." and symbolic links. A trailing separator is kept so that
		// base "/data/x/" does not match a sibling. For example, "/data/x/../xy/f" resolves to
		// "/data/xy/f", which does not start with "/data/x/".
		String basePath = new File(destUnZipPath).getCanonicalPath();
		if ((destUnZipPath.endsWith("/") || destUnZipPath.endsWith(File.separator))
				&& !basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}
	
	public static void unZipFileForLua(String param) {
		final String zipFilePath;
		final String destUnZipPath;
		try {
			JSONObject jsonObject = new JSONObject(param);
			zipFilePath = jsonObject.getString("zipFilePath");
			destUnZipPath = jsonObject.getString("destUnZipPath");
		} catch (JSONException e1) {
			// When parsing fails, result 0 is reported with empty paths and no thread is started.
			final Map<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("result", 0);
			hashMap.put("zipFilePath", "");
			hashMap.put("destUnZipPath", "");
			AppActivity.mActivity.runOnLuaThread(new Runnable() {
				@Override
				public void run() {
					HandlerManager.getHandlerManager().luaCallEvent("unZipFileForLua", new JsonUtil(hashMap)
							.toString());
				}
			});
			return;
		}
		try {
			// Extraction runs off the caller's thread; only the Lua event comes back through
			// runOnLuaThread.
			new Thread() {
				@Override
				public void run() {
					boolean result = ZIPUtil.unZipFile(zipFilePath, destUnZipPath);
					int temp = 0;
					if (result) {
						temp = 1;
					}
					final Map<String, Object> hashMap = new HashMap<String, Object>();
					hashMap.put("result", temp);
					hashMap.put("zipFilePath", zipFilePath);
					hashMap.put("destUnZipPath", destUnZipPath);
					AppActivity.mActivity.runOnLuaThread(new Runnable() {
						@Override
						public void run() {
							HandlerManager.getHandlerManager().luaCallEvent("unZipFileForLua", new JsonUtil(hashMap)
									.toString());
						}
					});
				}
			}.start();
		} catch (Exception e) {
			// This reports result 0 when the thread cannot be created or started.
			final Map<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("result", 0);
			hashMap.put("zipFilePath", zipFilePath);
			hashMap.put("destUnZipPath", destUnZipPath);
			AppActivity.mActivity.runOnLuaThread(new Runnable() {
				@Override
				public void run() {
					HandlerManager.getHandlerManager().luaCallEvent("unZipFileForLua", new JsonUtil(hashMap)
							.toString());
				}
			});
		}
	}
	
}
