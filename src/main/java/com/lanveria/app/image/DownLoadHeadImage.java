/*
 * Downloads a head image from a URL, saves it as a PNG and tells Lua its file name. doDownLoadPic
 * parses Name, Url and Path into fields, then onThreadRun loads the bitmap with PHPPost.loadPic
 * and saves it with SDTools.saveBitmap. onAfterUIRun passes the outcome to sendImageName, which
 * posts to the Lua event strDicName. One instance holds one image's name and path, so reusing it
 * overwrites them.
 */
package com.lanveria.app.image;

import android.graphics.Bitmap;

import com.lanveria.app.common.OnThreadTask;
import com.lanveria.app.common.SDTools;
import com.lanveria.app.common.SharedPreferencesTools;
import com.lanveria.app.common.ThreadTask;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.php.PHPPost;
import com.lanveria.made.AppActivity;
import com.lanveria.util.JsonUtil;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DownLoadHeadImage {
	/**
	 * Lua event name for every report; it stays null when the no-argument constructor is used.
	 */
	private String strDicName;
	private String imageName = "";
	private String imagePath = "";
	private boolean savesucess = false;	
	public DownLoadHeadImage() {
	}
	
	public DownLoadHeadImage(String strDicName) {
		this.strDicName = strDicName;
	}

	public void doDownLoadPic(String LoadData) {
		try {
			JSONObject json = new JSONObject(LoadData);
			imageName = json.getString("Name");
			final String imageUrl = json.getString("Url");
			imagePath = json.getString("Path");
			// A URL of five characters or fewer counts as absent and is reported as a failure
			// without starting a thread.
			if(imageUrl.length() > 5){
				ThreadTask.start(AppActivity.mActivity, "", false, new OnThreadTask() {
					// This flag shadows the field savesucess, so the thread path never updates the
					// field; sendImageName receives the value as a parameter instead.
					boolean savesucess = false;
					@Override
					public void onThreadRun() {
						Bitmap bitmap = PHPPost.loadPic(imageUrl);
						if (bitmap != null) {
							savesucess = SDTools.saveBitmap(AppActivity.mActivity, imagePath, imageName, bitmap);
							// The bitmap is recycled right after saving, whether or not the save
							// succeeded.
							bitmap.recycle();
							if (savesucess) {
								SharedPreferencesTools.saveLastestImageName2Local(AppActivity.mActivity, imagePath + imageName + ".png");
							}
						}
					}
					@Override
					public void onAfterUIRun() {
						sendImageName(savesucess);
					}
					@Override
					public void onUIBackPressed() {
					}
				});
			}else{
				savesucess = false;
				sendImageName(savesucess);
			}
		} catch (JSONException e) {
			savesucess = false;
			sendImageName(savesucess);
		}
	}
	public void sendImageName(final boolean savesucess){
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
			if(savesucess){
				TreeMap<String, Object> treeMap = new TreeMap<String, Object>();
				// The suffix is added to the field itself, so "head" becomes "head.png", and the
				// check prevents a second ".png" if the instance reports again.
				if(!imageName.endsWith(".png"))
					imageName += ".png";
				treeMap.put("Name", imageName);
				HandlerManager.getHandlerManager().luaCallEvent(strDicName, new JsonUtil(treeMap).toString());
			}else{
				// Failure sends null instead of a JSON string.
				HandlerManager.getHandlerManager().luaCallEvent(strDicName, null);
			}
		}});
	}
}
