/*
 * Lets the user get a square avatar image from the camera or a gallery picker, saves the chosen
 * bitmap as a PNG, and hands it to UploadHeadImage for upload. doPickPhotoAction stores the upload
 * url, mid, token and save directory from JSON, then doTakePhoto writes the camera shot to a
 * timestamped file. doCropPhoto crops that same file, so it must run after doTakePhoto.
 * onSaveBitmap takes the crop or gallery result, saves it, records its name in shared preferences
 * and starts the upload. On failure it sends a null Lua event to strDicName.
 */
package com.lanveria.app.image;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.lanveria.app.common.SDTools;
import com.lanveria.app.common.SharedPreferencesTools;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.enginetcp.Game;
import com.lanveria.made.AppActivity;
import com.telrinor.threecardpokeren_IN.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择上传头像 储存头像
 * 
 */
public class SaveHeadImage {
	/**
	 * Target length in pixels for the longer side when a result must be decoded from a file; the
	 * longer side divided by this gives the subsample factor.
	 */
	private final static int MAXSIZE = 384;
	private String imageName = "headIcon03";
	/**
	 * Request codes passed to startActivityForResult: gallery and crop results both use 1002, and
	 * the camera capture uses 1003.
	 */
	public static final int PHOTO_PICKED_WITH_DATA = 1001;
	public static final int HEAD_PICKED_WITH_DATA = 1002;
	public static final int CAMERA_PICKED_WITH_DATA = 1003;
	private Game activity;
	private File mCurrentPhotoFile;
	/**
	 * Static, so it is shared by every instance; onSaveBitmap resets it before each save attempt.
	 */
	private static boolean savesucess = false;
	private String url = "";
	private String mid = "";
	private String token = "";
	/**
	 * Also used as a path prefix when building the stored name, so it is expected to end with a
	 * separator.
	 */
	private String imagePath = "";// 图片存储路径
	private String strDicName;

	public SaveHeadImage(Game activity, String strDicName) {
		this.activity = activity;
		this.strDicName = strDicName;
	}

	public SaveHeadImage() {

	}

	public void doPickPhotoAction(String json) {
		if (!SDTools.isExternalStorageWriteable()) {
			Toast.makeText(activity, R.string.sdIsExternalStorageWriteable,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Keys are read in order, so a missing key leaves that field and every later one at its
		// previous value.
		try {
			JSONObject jsonResult = new JSONObject(json);
			url = jsonResult.getString("url");
			mid = jsonResult.getString("mid");
			token = jsonResult.getString("token");
			imagePath = jsonResult.getString("imagePath");
		} catch (JSONException e) {

		}
		// Runs even when the JSON could not be parsed, using whatever directory was stored last.
		doTakePhoto();
	}

	public void doPickPhotoFromGallery(String json) {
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
				HEAD_PICKED_WITH_DATA);
	}

	public void doTakePhoto() {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
			// yyMMddHHmmss gives a 12-digit name, so names are unique only to the second.
			imageName = sdf.format(new Date()) + ".jpg";
			File saveFile = new File(imagePath);
			// Creates the directory chain if it is absent; the result is not checked, so a failure
			// shows up only when the camera tries to write.
			saveFile.mkdirs();
			mCurrentPhotoFile = new File(saveFile, imageName);

			final Intent intent = getTakePickIntent(mCurrentPhotoFile);
			AppActivity.mActivity.startActivityForResult(intent,
					CAMERA_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(AppActivity.mActivity, "存储照片失败", Toast.LENGTH_LONG).show();
		}
	}

	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the full-size image to this file rather than return
		// a thumbnail; the other string-keyed extras are hints a camera app may ignore.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		intent.putExtra("camerasensortype", 2); 
		intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
		intent.putExtra("autofocus", true);
		intent.putExtra("fullScreen", true);
		intent.putExtra("showActionIcons", false);
		intent
				.putExtra("android.intent.extra.screenOrientation",
						ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		return intent;
	}

	/**
	 * 裁剪照片
	 */
	public void doCropPhoto(Intent data) {
		try {
			// Crops the file written by doTakePhoto, so mCurrentPhotoFile must already be set; any
			// exception is swallowed and no crop starts.
			Intent intent = getCropImageIntent(Uri.fromFile(mCurrentPhotoFile));
			activity.startActivityForResult(intent, HEAD_PICKED_WITH_DATA);
		} catch (Exception e) {

		}
	}

	public static Intent getCropImageIntent(Uri photoUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		// return-data asks the cropper to return the 300x300 bitmap in the "data" extra, which
		// onSaveBitmap reads first.
		intent.putExtra("return-data", true);
		intent
				.putExtra("android.intent.extra.screenOrientation",
						ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		return intent;
	}

	/**
	 * 存储头像
	 */
	public void onSaveBitmap(Intent data) {
		if (data == null) {
			Toast.makeText(Game.mActivity, R.string.cannot_get_data,
					Toast.LENGTH_LONG).show();
			return;
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
			imageName = sdf.format(new Date());
			savesucess = false;
			// The inline bitmap from a crop takes priority; the URI path below is only a fallback.
			Bitmap photo = data.getParcelableExtra("data");
			if (photo != null) {
				savesucess = SDTools.saveBitmap(activity, imagePath, imageName,
						photo);
				photo.recycle();
				photo = null;
			} else {
				Uri uri = data.getData();
				if (uri != null) {
					String path = getPath(uri);
					if (path == null) {
						savesucess = false;
					}
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// The first decode only fills outWidth and outHeight, without allocating
					// pixels.
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path, opts);
					// Integer division: a 2048x1536 image gives 2048/384 = 5, so the decoder
					// subsamples. An image under 384 pixels gives 0, which the decoder treats as
					// 1, so it loads at full size.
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
						photo = null;
					}
				}
			}
			// The flag is set only when this result's bitmap was saved.
			if (savesucess) {
				// 如果保存成功 调用上传方法
				SharedPreferencesTools.deleteLastestImageNames(activity);
				// The stored and uploaded name is imagePath + imageName + ".png", while saveBitmap
				// received imageName without the extension.
				SharedPreferencesTools.saveLastestImageName2Local(activity,
						imagePath + imageName + ".png");
				String pathName = imagePath + imageName + ".png";
				UploadHeadImage.uploadPhoto(activity, photo, pathName, mid,
						token, strDicName, (imageName + ".png"), url);

			} else {
				// The failure notice is posted to the Lua thread with a null payload, so the
				// script side learns the save did not happen.
				activity.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						HandlerManager.getHandlerManager().luaCallEvent(
								strDicName, null);
					}

				});
			}
		}
	}

	// 调用子系统取照片路径
	private String getPath(Uri uri) {
		// Resolves a content URI to a file path through the MediaStore DATA column. It returns
		// null when the URI is null or the query throws a SecurityException or
		// IllegalArgumentException.
		String filePath = null;
		if (uri != null) {
			Cursor cursor = null;
			try {
				String[] projection = { MediaStore.Images.Media.DATA };
				cursor = activity.getContentResolver()
						.query(uri, projection, null, null, null);
				int column_index;
				if (cursor == null) {
					filePath = uri.toString();
					filePath = filePath.replace("file://", "");
				} else {
					column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					filePath = cursor.getString(column_index);
				}
			} catch (SecurityException e) {

			} catch (IllegalArgumentException e) {

			} finally {
				// Closed in finally, so the cursor is released even when the column lookup throws.
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return filePath;
	}
}
