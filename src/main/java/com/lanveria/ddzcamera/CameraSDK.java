/*
 * Runs a capture-and-upload flow for a host app: it checks free storage, launches the
 * LanveriaCamera screen, then hands the cropped bitmap to the host to upload. startCamera checks
 * storage, stores the host's callbacks and bundle settings in static fields through init, and
 * opens the camera. The crop screen calls completeListener, which shows a progress dialog and
 * calls the host's IUploadBitmap. The host must then report back through uploadResult. On success
 * the crop screen is finished and closeCamera resets the single-launch guard, while cancelling the
 * dialog goes through cancelUpload to the host's ICancelUpload.
 */
package com.lanveria.ddzcamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import com.lanveria.ddzcamera.ui.BitmapBytes;
import com.lanveria.ddzcamera.ui.LanveriaCamera;
import com.lanveria.ddzcamera.ui.CropImageActivity;
import com.lanveria.ddzcamera.utils.PhoneInfo;
import com.lanveria.ddzcamera.utils.StorageUtils;
import com.lanveria.ddzcamera.widget.CameraProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraSDK {

	/**
	 * Created on the first getInstance call and reused by every later call.
	 */
	private static CameraSDK sdk = null;

	private static IUploadBitmap mResultListener;

	private static ICancelUpload mICancelUpload;

	private static ICloseCameraListener mICloseCamera;

	/**
	 * Set to true by cancelUpload when the user dismisses the upload dialog.
	 */
	private static volatile boolean isCancelUpload = false;

	/**
	 * True from completeListener until uploadResult or closeCamera; callers read it through
	 * isuploading.
	 */
	private static volatile boolean isUploading = false;

	/** 上传图片时提示框 */
	private CameraProgressDialog mLanveriaProgressDialog;

	/**
	 * Kept as given to startCamera and passed back unchanged to the host's uploadBitmap.
	 */
	private static Bundle mBundle;

	/**
	 * Guard against opening the camera twice. Set by startCamera and cleared by closeCamera or by
	 * the no-storage path.
	 */
	public boolean isClicked = false;

	/** 第一次拍照 */
	public static boolean isFirstTakePhoto = true;

	public static boolean isConfirm = false;

	public static int firstAward = 5000;

	public static int renzhengAward = 15000;

	/**
	 * Stays -1 unless a library-mode bundle supplies "camera_degree".
	 */
	public static int camera_degree = -1;

	public static int crop_degree = -1;
	
	public static final int STORAGE_UNAVAILABLE = -1;
	
	public static final int INTERNAL_STORAGE_MODEL = 0;
	
	public static final int EXTERNAL_STORAGE_MODEL = 1;
	
	/**
	 * Holds the last checkStorage result, one of the three constants above.
	 */
	public static int STORAGE_MODEL = -1;

	private CameraSDK() {
	}

	public static CameraSDK getInstance() {
		if (sdk == null) {
			sdk = new CameraSDK();
		}
		return sdk;
	}
	
	/**
	 * Prefers external storage when it has at least Config.MAX_STORAGE_SIZE (2,097,152 bytes)
	 * free, otherwise falls back to internal. For example, 1 MB external and 3 MB internal gives
	 * INTERNAL_STORAGE_MODEL, and 1 MB on both gives STORAGE_UNAVAILABLE.
	 */
	private int checkStorage(){
		int model = STORAGE_UNAVAILABLE;
		
		if (StorageUtils.externalMemoryAvailable()) {
			long available = StorageUtils.getAvailableExternalMemorySize();
			
			if (available < Config.MAX_STORAGE_SIZE) {
				available = StorageUtils.getAvailableInternalMemorySize();
				
				if (available < Config.MAX_STORAGE_SIZE) {
					model = STORAGE_UNAVAILABLE;
				}else{
					model = INTERNAL_STORAGE_MODEL;
				}
			}else{
				model = EXTERNAL_STORAGE_MODEL;
			}
			
		}else{
			long available = StorageUtils.getAvailableInternalMemorySize();
			
			if (available < Config.MAX_STORAGE_SIZE) {
				model = STORAGE_UNAVAILABLE;
			}else{
				model = INTERNAL_STORAGE_MODEL;
			}
		}
		
		return model;
	}

	/** 启动拍照界面 */
	public void startCamera(Activity activity,IUploadBitmap resultListener,
			ICancelUpload icancelupload,ICloseCameraListener iCloseCamera,
			Bundle bundle) {
		CameraSDK camerasdk = getInstance();
		if (camerasdk.isClicked) {
			return;
		}
		camerasdk.isClicked = true;
		
		STORAGE_MODEL = checkStorage();
		
		// Outside library mode the storage check is ignored and external storage is assumed.
		if (!Config.isLib) {
			STORAGE_MODEL = EXTERNAL_STORAGE_MODEL;
		}
		
		// Only the external model opens the camera. An INTERNAL_STORAGE_MODEL result also falls to
		// the refusal toast.
		if (STORAGE_MODEL == EXTERNAL_STORAGE_MODEL) {
			//获取手机信息
			PhoneInfo.init(activity);
			// Callbacks must be stored before the camera starts, because the crop screen later
			// calls completeListener, which uses them.
			init(resultListener,icancelupload,iCloseCamera,bundle);
			
			//初始化数数统计信息
			ClickCounter.getInstance().clear();
			
			Intent intent = new Intent();
			intent.setClass(activity, LanveriaCamera.class);
			activity.startActivity(intent);
		}else{
			Toast.makeText(activity, "无SD卡或SD卡存储空间不够，无法使用此功能！", Toast.LENGTH_LONG).show();
			// Reset so the user can try again after freeing space.
			camerasdk.isClicked = false;
		}
	}

	/**
	 * Copies the host's callbacks into static fields, which every later upload and cancel step
	 * reads.
	 */
	private static void init(IUploadBitmap resultListener,
			ICancelUpload canceluploadListener,
			ICloseCameraListener closeCameraListener, Bundle bundle) {
		mResultListener = resultListener;
		mICancelUpload = canceluploadListener;
		mICloseCamera = closeCameraListener;
		mBundle = bundle;

		// In library mode the bundle holds a JSON string under "data"; without a bundle the
		// camera keeps its current settings.
		if (Config.isLib && bundle != null) {
			try {
				JSONObject params = new JSONObject((String) bundle.get("data"));
				Config.IMAGE_PATH = params.getString("imagePath");
				isFirstTakePhoto = params.getBoolean("isFirst");
				firstAward = params.getInt("firstAward");
				isConfirm = params.getBoolean("isConfirm");
				renzhengAward = params.getInt("confirmAward");
				camera_degree = params.getInt("camera_degree");
				crop_degree = params.getInt("crop_degree");
			} catch (JSONException e) {
				e.printStackTrace();
				// A missing or mistyped key throws partway through, so fields read before that key
				// keep their new values, while isFirstTakePhoto is forced to false.
				isFirstTakePhoto = false;
			}
		}
	}

	private CropImageActivity mCropImageActivity;

	/**
	 * 完成剪切回调
	 *
	 * @param bitmap
	 *            剪切好的bitmap
	 */
	public void completeListener(CropImageActivity activity, Bitmap bitmap) {
		// Kept so uploadResult can toast on, finish and re-enable this crop screen.
		mCropImageActivity = activity;
		mLanveriaProgressDialog = CameraProgressDialog.show(mCropImageActivity,
				"上传图片");
		mLanveriaProgressDialog
				.setOnCancelListener(new CameraProgressDialog.onCancelListener() {

					@Override
					public void onCancel() {
						cancelUpload();
					}
				});
		isUploading = true;
		// The host must finish by calling uploadResult, or the dialog stays up and isUploading
		// stays true.
		mResultListener.uploadBitmap(bitmap, mBundle);
	}

	/**
	 * On failure only a toast is shown and the crop screen stays open for a retry. On success,
	 * clicks are disabled, the toast is shown and a 500 ms pause runs before the screen is
	 * finished.
	 */
	public void uploadResult(boolean result) {
		CameraProgressDialog.dismiss(mLanveriaProgressDialog);
		isUploading = false;
		if (result) {
			if (!mCropImageActivity.isFinishing()) {
				mCropImageActivity.enableClick(false);
				mCropImageActivity.showToast("上传头像成功！");
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					// Inside finally, so the screen is still finished and closeCamera still runs
					// if the sleep is interrupted.
					mCropImageActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mCropImageActivity.finish();
							mCropImageActivity.enableClick(true);
							closeCamera();
						}
					});
				}
			}
		} else {
			if (mCropImageActivity != null && !mCropImageActivity.isFinishing()) {
				mCropImageActivity.showToast("网络不给力，上传不成功，请重试");
			}
		}

	}

	/**
	 * Clears the dialog, the upload flag and the stored bitmap bytes, then reopens the guard so
	 * startCamera can run again.
	 */
	public void closeCamera() {
		if (mLanveriaProgressDialog != null) {
			mLanveriaProgressDialog.dismiss();
			mLanveriaProgressDialog = null;
		}
		isUploading = false;
		clear();
		getInstance().isClicked = false;
	}

	public void clear() {
		BitmapBytes.clearData();
	}

	/** 中断上传头像 */
	public void cancelUpload() {
		// The flag is set before the host is told, so it is already true when the host's
		// cancelUpload runs.
		isCancelUpload = true;
		if (mLanveriaProgressDialog != null) {
			mLanveriaProgressDialog.dismiss();
			mLanveriaProgressDialog = null;
		}
		mICancelUpload.cancelUpload();
	}

	public boolean isuploading() {
		return isUploading;
	}

	/**
	 * Only forwards to the host's listener. isClicked is left as it is.
	 */
	public void CancelCamera() {
		mICloseCamera.closeCamera();
	}

}
