/*
 * Lets the user pick a square image from a gallery chooser and saves it as a PNG in the app's
 * image directory. doPickPhotoFromGallery stores the Url value from JSON and starts the picker.
 * onSaveBitmap later takes the result, saves the bitmap and records its path in shared
 * preferences. It then reports to the Lua side through strDicName: a JSON object holding Url and
 * the file name on success, or null on failure.
 */
package com.lanveria.app.image;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.widget.Toast;

import com.lanveria.app.common.SDTools;
import com.lanveria.app.common.SharedPreferencesTools;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.enginetcp.Game;
import com.lanveria.made.AppActivity;
import com.lanveria.util.JsonUtil;
import com.telrinor.threecardpokeren_IN.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择头像 储存头像
 * 
 */
public class SaveImage {
	/**
	 * Target length in pixels for the longer side when the picked image must be decoded from a
	 * file.
	 */
	private final static int MAXSIZE = 384;
	private String imageName = "headIcon03";
	public static final int PHOTO_PICKED_WITH_DATA = 1001;
	private Game activity;
	private String strDicName;
	/**
	 * Static and shared across instances; onSaveBitmap clears it before each attempt.
	 */
	private static boolean savesucess = false;
	private String Api = "";
	private String Url = "";

	public SaveImage(Game activity, String strDicName) {
		this.activity = activity;
		this.strDicName = strDicName;
	}

	public SaveImage() {

	}

	public void doPickPhotoFromGallery(String json) {
		// Without writable external storage, a toast is shown and no picker opens.
		if (!SDTools.isExternalStorageWriteable()) {
			Toast.makeText(activity, R.string.sdIsExternalStorageWriteable,
					2000).show();
			return;
		}
		// A missing key leaves that field and any later one unchanged; the picker still opens.
		try {
			JSONObject jsonResult = new JSONObject(json);
			Api = jsonResult.getString("Api");
			Url = jsonResult.getString("Url");
		} catch (JSONException e) {

		}
		final Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(Intent.createChooser(intent, "请选择头像"),
				PHOTO_PICKED_WITH_DATA);
	}

	public void onSaveBitmap(Intent data) {
		// Unlike the camera flow, the save directory comes from the host activity, not from the
		// JSON.
		String imagePath = AppActivity.mActivity.getImagePath();// 图片目录
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
		imageName = sdf.format(new Date());
		savesucess = false;
		// data must be non-null here; no null check precedes this dereference.
		Bitmap photo = data.getParcelableExtra("data");
		if (photo != null) {
			savesucess = SDTools.saveBitmap(activity, imagePath, imageName,
					photo);
			photo.recycle();
			if (savesucess) {
				SharedPreferencesTools.saveLastestImageName2Local(
						AppActivity.mActivity, imagePath + imageName + ".png");
			}
		} else {
			Uri uri = data.getData();
			if (uri != null) {
				String path = getPath(uri);
				if (path == null) {
					savesucess = false;
				}
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, opts);
				// The longer side is integer-divided by 384: a 1920-pixel side gives inSampleSize
				// 5. Below 384 the result is 0, which the decoder treats as 1.
				int w = (opts.outHeight > opts.outWidth ? opts.outHeight
						: opts.outWidth)
						/ MAXSIZE;
				opts.inSampleSize = w;
				opts.inJustDecodeBounds = false;
				photo = BitmapFactory.decodeFile(path, opts);
				if (photo != null) {
					savesucess = SDTools.saveBitmap(activity, imagePath,
							imageName, photo);
					photo.recycle();
					if (savesucess) {
						SharedPreferencesTools.saveLastestImageName2Local(
								AppActivity.mActivity, imagePath + imageName
										+ ".png");
					}
				}
			}
		}
		// The flag is set only when this result's bitmap was saved.
		if (savesucess) {
			activity.runOnLuaThread(new Runnable() {

				@Override
				public void run() {
					// TreeMap orders keys, so the JSON lists Name before Url; imageName is read
					// when the runnable runs on the Lua thread.
					TreeMap<String, Object> map = new TreeMap<String, Object>();
					map.put("Url", Url);
					map.put("Name", (imageName + ".png"));
					HandlerManager.getHandlerManager().luaCallEvent(strDicName,
							new JsonUtil(map).toString());
				}
			});
		} else {
			activity.runOnLuaThread(new Runnable() {

				@Override
				public void run() {
					// A null payload tells the Lua handler that nothing was saved.
					HandlerManager.getHandlerManager().luaCallEvent(strDicName,
							null);
				}
			});
		}
	}

	private String getPath(Uri uri) {
		String filePath = null;
		if (uri != null) {
			String[] projection = { Images.Media.DATA };
			Cursor cursor = null;
			try {
				cursor = activity.getContentResolver()
						.query(uri, projection, null, null, null);
				if (cursor == null) {
					filePath = uri.toString();
					filePath = filePath.replace("file://", "");
				} else {
					int column_index = cursor.getColumnIndexOrThrow(Images.Media.DATA);
					cursor.moveToFirst();
					filePath = cursor.getString(column_index);
				}
			} catch (SecurityException e) {

			} catch (IllegalArgumentException e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return filePath;
	}
}
