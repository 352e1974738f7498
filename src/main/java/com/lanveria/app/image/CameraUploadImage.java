/*
 * Saves a captured bitmap as a PNG and uploads it as a head image, reporting the result to Lua
 * under "UploadHeadImage" and to CameraSDK. uploadBitmap reads url, mid, token and imagePath from
 * the bundle's "data" JSON. It writes the image to external storage through SDTools, or to
 * app-private storage, records the path, and calls uploadPhoto. uploadPhoto fills a shared
 * PHPResult in onThreadRun and reads its code in onAfterUIRun, so that call order is required.
 * Every failure path sends the ClickCounter map with isUploadSuccess 0.
 */
package com.lanveria.app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.lanveria.app.common.OnThreadTask;
import com.lanveria.app.common.SDTools;
import com.lanveria.app.common.SharedPreferencesTools;
import com.lanveria.app.common.ThreadTask;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.php.PHPResult;
import com.lanveria.ddzcamera.ClickCounter;
import com.lanveria.ddzcamera.CameraSDK;
import com.lanveria.ddzcamera.Config;
import com.lanveria.ddzcamera.IUploadBitmap;
import com.lanveria.enginetcp.Game;
import com.lanveria.made.AppActivity;
import com.lanveria.util.JsonUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraUploadImage implements IUploadBitmap {
	private AppActivity mActivity;
	public CameraUploadImage(AppActivity activity){
		mActivity = activity;
	}
	public void uploadBitmap(final Bitmap bmp,Bundle bundle) {
		String url;
		String mid;
		String token;
		String imagePath;
		try {
			// "data" must be a JSON string carrying all four keys; a missing key sends the failure
			// map and returns before the bitmap is saved.
			JSONObject jsonObj = new JSONObject((String) bundle.get("data"));
			url = jsonObj.getString("url");
			mid = jsonObj.getString("mid");
			token = jsonObj.getString("token");
			imagePath = jsonObj.getString("imagePath");
			CameraSDK.getInstance().clear();
		} catch (JSONException e) {
			Game.mActivity.runOnLuaThread(new Runnable() {
				@Override
				public void run() {
					CameraSDK.getInstance().uploadResult(false);
					HandlerManager.getHandlerManager().luaCallEvent("UploadHeadImage", TreeMap2String(ClickCounter.getInstance().toTreeMap(), false));
				}
			});
			return;
		}
		SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss");
		// The name is the current time to the second, written as twelve digits, so two captures in
		// the same second get the same name.
		String imageName = df.format(new Date());
		boolean isSuccess = false;

		if (SDTools.isExternalStorageWriteable()) {
			isSuccess = SDTools.saveBitmap(mActivity, imagePath, imageName, bmp);
		} else {
			imageName = Config.IMAGE_DEFAULT_NAME;
			// The internal fallback replaces the caller's name and path with
			// Config.IMAGE_DEFAULT_NAME under getFilesDir. That is where openFileOutput in
			// bitmap2InternalStorage writes, so filepath below points at the saved file.
			imagePath = mActivity.getFilesDir().getPath() + "/";
			isSuccess = bitmap2InternalStorage(mActivity, bmp, imageName);
		}
		if(bmp!=null){
			// The bitmap is recycled once saved, so neither this class nor the caller may draw it
			// afterwards.
			bmp.recycle();
		}
		if (isSuccess) {
			SharedPreferencesTools.deleteLastestImageNames(mActivity);
			SharedPreferencesTools.saveLastestImageName2Local(mActivity, imagePath + imageName + ".png");
			String filepath = imagePath+imageName + ".png";
			uploadPhoto(filepath, mid, token, "UploadHeadImage", imageName+".png", url);
		} else {
			Game.mActivity.runOnLuaThread(new Runnable() {
				@Override
				public void run() {
					CameraSDK.getInstance().uploadResult(false);
					HandlerManager.getHandlerManager().luaCallEvent("UploadHeadImage", TreeMap2String(ClickCounter.getInstance().toTreeMap(), false));
				}
			});
		}
	}
	
	private  void  uploadPhoto(final String filepath,
			final String mid,final String token,final String strDicName, final String imageName, final String uri) {
		ThreadTask.start(mActivity, "上传图片", true, new OnThreadTask() {
			PHPResult result = new PHPResult();

			@Override
			public void onThreadRun() {
				UploadHeadImage.uploadVisitorIcon(filepath, mid, token, result, uri);
			}

			@Override
			public void onAfterUIRun() {
				// Code 0 means success; any other code only notifies CameraSDK, with no Lua event.
				if (result.code == 0) {
					Game.mActivity.runOnLuaThread(new Runnable() {
						public void run() {
							// The Lua payload is the ClickCounter map plus the saved file name,
							// the server's json and isUploadSuccess 1.
							TreeMap<String, Object> pmUploadImage = ClickCounter.getInstance().toTreeMap();
							pmUploadImage.put("Name", imageName);
							pmUploadImage.put("Info", result.json);
							pmUploadImage.put("isUploadSuccess", 1);
							HandlerManager.getHandlerManager().luaCallEvent(strDicName, new JsonUtil(pmUploadImage).toString());
						}
					});
					((Game) Game.mActivity).showBackgroundDialog();
					CameraSDK.getInstance().uploadResult(true);
				} else {
					CameraSDK.getInstance().uploadResult(false);
				}
			}

			@Override
			public void onUIBackPressed() {
				// A back press sends the failure map to Lua but does not call
				// CameraSDK.uploadResult.
				Game.mActivity.runOnLuaThread(new Runnable() {						
					@Override
					public void run() {
						HandlerManager.getHandlerManager().luaCallEvent(strDicName, TreeMap2String(ClickCounter.getInstance().toTreeMap(), false));
					}
				});
			}
		});
	}
	
	public boolean bitmap2InternalStorage(Context context, Bitmap bm, String imageName) {
		boolean isSuccess = false;
		// A null bitmap returns false without creating a file.
		if (bm != null) {
			FileOutputStream out = null;
			try {
				out = context.openFileOutput(imageName + ".png", Context.MODE_PRIVATE);
				// isSuccess becomes true when the file opens and compress throws nothing; the
				// finally close runs on both paths and its errors are ignored.
				bm.compress(Bitmap.CompressFormat.PNG, 85, out);
				isSuccess = true;
			} catch (IOException e) {
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return isSuccess;
	}
	/**
	 * Returns the map as JSON with isUploadSuccess set to 1 or 0; every caller in this class
	 * passes false.
	 */
	final String TreeMap2String(TreeMap<String, Object> treemap,
			boolean isSuccess) {
		JsonUtil json = new JsonUtil(treemap);
		if (isSuccess) {
			json.put("isUploadSuccess", 1);
		} else {
			json.put("isUploadSuccess", 0);
		}
		return json.toString();
	}
}
