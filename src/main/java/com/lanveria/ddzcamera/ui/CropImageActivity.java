/*
 * Shows a just-taken photo for cropping, letting the user turn it, change its brightness and
 * switch between a beautified copy and the unfiltered original before handing the crop to
 * CameraSDK. The image arrives as bytes from BitmapBytes, or is reloaded from internal or external
 * storage when none are held, and is turned upright and scaled once to the screen's narrow side.
 * Two bitmaps are shared state: mSourceBitmap holds the original and mSourceBmpCopy the beautified
 * copy, which is built on a worker thread. Turns apply to both, while each brightness change
 * starts again from whichever one the checkbox selects, so brightness changes never stack.
 */
package com.lanveria.ddzcamera.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanveria.ddzcamera.ClickCounter;
import com.lanveria.ddzcamera.CameraSDK;
import com.lanveria.ddzcamera.Config;
import com.lanveria.ddzcamera.R;
import com.lanveria.ddzcamera.core.LanveriaMopi;
import com.lanveria.ddzcamera.utils.BitmapUtils;
import com.lanveria.ddzcamera.utils.ClickLimit;
import com.lanveria.ddzcamera.utils.PhoneInfo;
import com.lanveria.ddzcamera.widget.CameraProgressDialog;
import com.lanveria.ddzcamera.widget.CropImageView;
import com.lanveria.ddzcamera.widget.TwinkleStarView;

import java.io.IOException;

public class CropImageActivity extends BaseActivity implements View.OnClickListener {
	private LanveriaMopi mLanveriaMopi;
	CropImageView mCropView; // 自定义控件
	private Button mReTakephoto; // 重新拍照按钮
	private Button mUsePhoto; // 使用该图片
	private SeekBar mBeautyProgress;
	private SeekBar mLightProgress;
	private ImageView mRotateLeft; // 左旋
	private ImageView mRotateRight; // 右旋

	private Bitmap mSourceBitmap;
	private Bitmap mSourceBmpCopy;

	/**
	 * Orientation from the intent, passed unchanged to every CropImageView.setDrawable call.
	 */
	private int mOri;
	private int mCameraType;
	int previewWidth;
	int previewHeight;
	private TextView mRZPrizeTip;
	/**
	 * Size of the crop frame handed to CropImageView; mMinZoomIn is derived from the width.
	 */
	int mFloatPicWidth = 240; // 悬浮窗图片宽度
	int mFloatPicHeight = 240;
	private TextView mCheckBoxText;

	private CheckBox mBeautyCheckBox;
	float scaleSize;
	/**
	 * The brightness bar runs 0..240 and starts at 120, so progress minus 120 gives an offset of
	 * -120..120, where 0 leaves the image unchanged.
	 */
	private int mMaxLight = 240;
	/**
	 * Beauty strength bar: maximum 50, default 15; the bar is hidden in onCreate, so the strength
	 * stays at 15 unless changed in code.
	 */
	private int mMaxProgress = 50;
	private int mDefaultProgressValue = 15;
	/**
	 * Frame width over the image's short side, recomputed by every non-null rotate and passed to
	 * the view as its lowest zoom.
	 */
	private float mMinZoomIn;
	CameraProgressDialog mBeautyDlg;

	/**
	 * False until the first rotate applies the screen scale; restoreView clears it so a reloaded
	 * image is scaled again.
	 */
	boolean isScale = false;

	/** 是否响应点击 **/
	private boolean enableClick = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 相机方向
		Intent intent = getIntent();
		mOri = intent.getIntExtra("ori", 0);
		mCameraType = intent.getIntExtra("cameratype", 0);
		previewWidth = intent.getIntExtra("previewWidth", 480);
		previewHeight = intent.getIntExtra("previewHeight", 480);
		scaleSize = intent.getFloatExtra("scale", 1);
		Log.i("Debug", "放缩大小" + scaleSize);
		setContentView(R.layout.cutpicture_portrait);

		mReTakephoto = (Button) findViewById(R.id.backbtn);
		mUsePhoto = (Button) findViewById(R.id.useBtn);
		mReTakephoto.setOnClickListener(this);
		mUsePhoto.setOnClickListener(this);

		// 初始化自定义控件。
		mCropView = (CropImageView) findViewById(R.id.img);
		mRotateLeft = (ImageView) findViewById(R.id.rotate_left);
		mRotateRight = (ImageView) findViewById(R.id.rotate_right);
		mRotateLeft.setOnClickListener(this);
		mRotateRight.setOnClickListener(this);

		mRZPrizeTip = (TextView) findViewById(R.id.rz_prize_text);
		String str_prize = this.getString(R.string.rezheng_prize_num);
		// The award is wrapped in an HTML font tag, put into the string resource's format slot,
		// then rendered with Html.fromHtml.
		String str_num = "<font color='#ffc600'>" + CameraSDK.renzhengAward
				+ "金币" + "</font>";
		str_prize = String.format(str_prize, str_num);
		mRZPrizeTip.setText(Html.fromHtml(str_prize));

		mBeautyProgress = (SeekBar) findViewById(R.id.beauty_progress);
		mBeautyProgress.setMax(mMaxProgress);
		mBeautyProgress.setProgress(mDefaultProgressValue);
		mBeautyProgress.setOnSeekBarChangeListener(mSeekBarListener);
		mBeautyProgress.setVisibility(View.GONE);

		mLightProgress = (SeekBar) findViewById(R.id.bright_progress);
		mLightProgress.setMax(mMaxLight);
		mLightProgress.setProgress(mMaxLight / 2);
		mLightProgress.setOnSeekBarChangeListener(mSeekBarListener);

		mLanveriaMopi = new LanveriaMopi();

		mBeautyCheckBox = (CheckBox) findViewById(R.id.cb_beauty);
		// Checked before the listener is attached, so no BeautyCheck runs while no bitmap exists
		// yet.
		mBeautyCheckBox.setChecked(true);
		mBeautyCheckBox.setOnCheckedChangeListener(mCheckedChangeListener);

		mCheckBoxText = (TextView) findViewById(R.id.cb_text);
		mCheckBoxText.setOnClickListener(this);

		// The prize tip and its arrow show only in lib mode while CameraSDK.isConfirm is false.
		if (Config.isLib) {
			if (CameraSDK.isConfirm) {
				mRZPrizeTip.setVisibility(View.GONE);
				findViewById(R.id.prize_arraw).setVisibility(View.GONE);
			} else {
				mRZPrizeTip.setVisibility(View.VISIBLE);
				findViewById(R.id.prize_arraw).setVisibility(View.VISIBLE);
			}
		} else {
			mRZPrizeTip.setVisibility(View.GONE);
			findViewById(R.id.prize_arraw).setVisibility(View.GONE);
		}

		// Non-null bytes are decoded and turned upright here; null bytes go to restoreView, which
		// reloads from storage and turns the image itself.
		byte[] data = BitmapBytes.getData();
		if (data != null) {
			mSourceBitmap = BitmapUtils.decodeData(data);
			rotateView();
		} else {
			restoreView();
		}

		// Beautifies once the image is ready; BeautyPhoto returns at once if loading left no
		// bitmap.
		BeautyPhoto();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only a screen with no image in hand reloads it, so its turns and beautified copy stay.
		if (mSourceBitmap == null) {
			restoreView();
		}
	}

	private void rotateView() {
		// The front camera uses CameraSDK.crop_degree unless it is the sentinel -1, then 270; any
		// other camera type turns by 90.
		if (mCameraType == LanveriaCamera.CAMERA_TYPE_FRONT) {
			if (CameraSDK.crop_degree != -1) {
				mSourceBitmap = rotate(mSourceBitmap, CameraSDK.crop_degree);
			} else {
				mSourceBitmap = rotate(mSourceBitmap, 270);
			}
		} else {
			mSourceBitmap = rotate(mSourceBitmap, 90);
		}
	}

	private void restoreView() {
		byte[] data = BitmapBytes.getData();
		// Missing data, or data shorter than 1000 bytes, is treated as damaged, and the image is
		// reloaded from storage instead. Otherwise nothing happens.
		if (data == null || data.length < 1000) {
			// The reload is synchronous under this dialog; on IOException the activity finishes
			// instead of showing an empty screen.
			CameraProgressDialog dlg = CameraProgressDialog.show(
					CropImageActivity.this, "图片数据损坏，正在恢复...");

			if (CameraSDK.STORAGE_MODEL == CameraSDK.INTERNAL_STORAGE_MODEL) {
				try {
					mSourceBitmap = BitmapUtils.getBitmapFromInternalStorage(
							this, Config.IMAGE_DEFAULT_NAME,
							Config.MAX_STORAGE_SIZE);
				} catch (IOException e) {
					e.printStackTrace();
					Log.d("Debug", "手机不允许使用内部存储空间");
					finish();
					return;
				}
			} else {
				try {
					mSourceBitmap = BitmapUtils.getBitmapFromExternalStorage(
							Config.IMAGE_PATH, Config.IMAGE_DEFAULT_NAME,
							Config.MAX_STORAGE_SIZE);
				} catch (IOException e) {
					e.printStackTrace();
					Log.d("Debug", "外部存储空间获取图片失败");
					finish();
					return;
				}
			}

			// Reset so rotateView scales the reloaded bitmap to the screen like the first one.
			isScale = false;
			rotateView();
			CameraProgressDialog.dismiss(dlg);
		}
	}

	@Override
	public void onClick(View v) {
		if (!enableClick) {
			return;
		}

		if (v == mUsePhoto) { // 使用该图片
			// The action is skipped when ClickLimit.mutipleClick(500) returns true, which guards
			// against repeated taps.
			if (!ClickLimit.mutipleClick(500)) {
				ClickCounter.getInstance().add_usephoto();
				// The crop is taken from what the view currently shows, brightness included.
				CameraSDK.getInstance().completeListener(this, mCropView.getCropImage());
			}
		} else if (v == mReTakephoto) { // 重新拍照
			if (!ClickLimit.mutipleClick(500)) {
				ClickCounter.getInstance().add_retakephoto();
				Intent intent = new Intent(CropImageActivity.this,
						LanveriaCamera.class);
				startActivity(intent);
				finish();
			}
		} else if (v == mRotateLeft) { // 逆时针旋转
			if (!ClickLimit.mutipleClick(500)) {
				ClickCounter.getInstance().add_leftRotate();
				// Both bitmaps turn by the same angle so the checkbox keeps the orientation;
				// mSourceBitmap goes last, so its setDrawable is on screen until AdjustLight
				// redraws the checked bitmap with the current brightness.
				mSourceBmpCopy = rotate(mSourceBmpCopy, -90);
				mSourceBitmap = rotate(mSourceBitmap, -90);
				AdjustLight(mLightProgress.getProgress() - mMaxLight / 2);
			}
		} else if (v == mRotateRight) { // 顺时针旋转
			if (!ClickLimit.mutipleClick(500)) {
				ClickCounter.getInstance().add_rightRotate();
				mSourceBmpCopy = rotate(mSourceBmpCopy, 90);
				mSourceBitmap = rotate(mSourceBitmap, 90);
				AdjustLight(mLightProgress.getProgress() - mMaxLight / 2);
			}
		} else if (v == mCheckBoxText) {
			// Tapping the label flips the checkbox as tapping the box would.
			BeautyCheck(!mBeautyCheckBox.isChecked());
		}
	}

	@Override
	public void onBackPressed() {
		// Back reopens the camera like retake, but counts no click.
		Intent intent = new Intent(this, LanveriaCamera.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 旋转图片（首次旋转时按屏幕短边缩放）并显示
	 **/
	public Bitmap rotate(Bitmap destBmp, int degree) {
		// Returns the new bitmap and recycles the one passed in, so callers must replace their
		// reference with the result, as every caller here does.
		if (destBmp != null) {
			Matrix matrix = new Matrix();
			matrix.setRotate(degree);

			// Example: a 1280x720 image on a screen whose narrow side is 1080 gives 1080/720 =
			// 1.5, so the short side fills the narrow side.
			if (!isScale) {
				isScale = true;

				// shortSide为图片短边的长度。
				int shortSide = destBmp.getHeight() > destBmp.getWidth() ? destBmp
						.getWidth() : destBmp.getHeight();

				float scalex = PhoneInfo.getNarrowSideSize() * 1f / shortSide;
				matrix.postScale(scalex, scalex);

				Log.d("cropimage", "scalex " + Float.toString(scalex));
			}

			Bitmap _newBitmap = null;
			boolean recycleNew = false;
			try {
				Log.d("cropimage", "屏幕大小：w "
						+ PhoneInfo.getNarrowSideSize() + "  h "
						+ PhoneInfo.getLongSideSize());
				Log.d("cropimage", "放缩前：w " + destBmp.getHeight() + "  h "
						+ destBmp.getWidth());
				_newBitmap = Bitmap.createBitmap(destBmp, 0, 0,
						destBmp.getWidth(), destBmp.getHeight(), matrix, true);
			} catch (OutOfMemoryError e) {
				if (recycleNew) {
					_newBitmap.recycle();
				}
				// 内存不足时保留原图
				_newBitmap = destBmp;
			} catch (Exception e) {
				_newBitmap = destBmp;
			} finally {
				if (_newBitmap != destBmp) {
					destBmp.recycle();
					destBmp = _newBitmap;
				}
				Log.d("cropimage", "放缩后：w " + destBmp.getWidth() + "  h "
						+ destBmp.getHeight());
			}

			int shortSide = destBmp.getHeight() > destBmp.getWidth() ? destBmp
					.getWidth() : destBmp.getHeight();
			// Example: a short side of 1080 gives 240/1080 ≈ 0.22.
			mMinZoomIn = mFloatPicWidth * 1f / shortSide;

			mCropView.setDrawable(destBmp, mFloatPicWidth, mFloatPicHeight,
					mOri, mMinZoomIn);
		} else {
			// A null bitmap is reloaded from the external storage path and sent through the branch
			// above, scaled only if isScale is still false; on failure a toast shows and null is
			// returned.
			try {
				destBmp = BitmapUtils.getBitmapFromExternalStorage(
						Config.IMAGE_PATH, Config.IMAGE_DEFAULT_NAME,
						Config.MAX_STORAGE_SIZE);
				if (destBmp != null) {
					destBmp = rotate(destBmp, degree);
				} else {
					showToast("图片损坏，无法旋转");
				}
			} catch (IOException e) {
				e.printStackTrace();
				showToast("图片损坏，无法旋转");
			}
		}

		return destBmp;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the camera, then recycles both bitmaps.
		CameraSDK.getInstance().closeCamera();
		exit();
	}

	/**
	 * 防止内存泄漏
	 */
	private void exit() {
		if (mSourceBitmap != null) {
			mSourceBitmap.recycle();
			mSourceBitmap = null;
		}
		if (mSourceBmpCopy != null) {
			mSourceBmpCopy.recycle();
			mSourceBmpCopy = null;
		}
	}

	/**
	 * Lets outside code turn onClick off and on again.
	 */
	public void enableClick(boolean isEnable) {
		enableClick = isEnable;
	}

	private CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			BeautyCheck(isChecked);
		}
	};

	void BeautyCheck(boolean isChecked) {
		// CompoundButton notifies its listener only when the state changes, so the call coming
		// from the listener does not loop.
		mBeautyCheckBox.setChecked(isChecked);
		if (isChecked) {
			mCropView.setDrawable(mSourceBmpCopy, mFloatPicWidth,
					mFloatPicHeight, mOri, mMinZoomIn);
		} else {
			mCropView.setDrawable(mSourceBitmap, mFloatPicWidth,
					mFloatPicHeight, mOri, mMinZoomIn);
		}
		// Reapplies the current brightness offset to the newly chosen bitmap.
		AdjustLight(mLightProgress.getProgress() - mMaxLight / 2);
	}

	private SeekBar.OnSeekBarChangeListener mSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Beautifying reruns only when the beauty bar is released; brightness follows every
			// progress change of its own bar.
			if (seekBar == mBeautyProgress) {
				BeautyPhoto();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (seekBar == mLightProgress) {
				AdjustLight(progress - mMaxLight / 2);
			}
		}
	};

	/**
	 * 美化
	 */
	private void BeautyPhoto() {
		// With no image there is nothing to beautify, so no progress dialog is shown.
		if (mSourceBitmap == null) {
			return;
		}
		mBeautyDlg = CameraProgressDialog.show(CropImageActivity.this,
				"正在美化头像,请稍候");
		new Thread() {
			@Override
			public void run() {
				if (mSourceBitmap != null) {
					double costime = 0;
					try {
						// The filter works on an ARGB_8888 copy, so mSourceBitmap stays the
						// unbeautified original that the checkbox switches back to. The seek bar
						// is read off the UI thread.
						mSourceBmpCopy = mSourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
						int strenthy = mBeautyProgress.getProgress();
						costime = mLanveriaMopi.beepsByStrenthy(mSourceBmpCopy,
								strenthy);
						Log.i("boyaamopi", strenthy + "");

					} catch (Exception e) {
						e.printStackTrace();
					}
					// If the filter throws, the time stays 0 and whatever mSourceBmpCopy holds is
					// still shown.
					final double ct = costime;

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The light sweep plays over the crop frame as the beautified copy
							// takes over the display.
							LightAnimation(mCropView.getFrameRect());
							mCropView.setDrawable(mSourceBmpCopy,
									mFloatPicWidth, mFloatPicHeight, mOri,
									mMinZoomIn);
							showTestToast("cost time:" + String.valueOf(ct));
							CameraProgressDialog.dismiss(mBeautyDlg);
						}
					});
				}
			}
		}.start();
	}

	private void LightAnimation(Rect rect) {
		// lp is attached before its margins are set; the view holds the same object, so the
		// margins still apply at the next layout.
		final ImageView iv = (ImageView) findViewById(R.id.frameAnim);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				rect.width(), rect.height());
		iv.setLayoutParams(lp);
		lp.leftMargin = rect.left;
		lp.topMargin = rect.top;

		iv.setBackgroundResource(R.anim.light_anim);
		final AnimationDrawable ad = (AnimationDrawable) iv.getBackground();
		ad.setOneShot(true);
		ad.start();

		// The overlay is hidden four frames before its end, timed from frame 1's duration: 20
		// frames of 50 ms give 50 × 16 = 800 ms, then the star view takes over the same rect.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				iv.setVisibility(View.GONE);
				StarAnimation(rect);

			}
		}, ad.getDuration(1) * (ad.getNumberOfFrames() - 4));
	}

	private void StarAnimation(Rect rect) {
		// A new star view is added to the root layout at the crop frame's position on every call.
		final TwinkleStarView twinkleStar = new TwinkleStarView(this, rect);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				rect.width(), rect.height());
		lp.leftMargin = rect.left;
		lp.topMargin = rect.top;
		twinkleStar.setLayoutParams(lp);
		RelativeLayout rootView = (RelativeLayout) findViewById(R.id.rootView);
		rootView.addView(twinkleStar);
		twinkleStar.startTwinkle();
	}

	private Bitmap AdjustLight(int bright) {
		Bitmap tmpBmp = null;
		try {
			Bitmap currentShowBitmap = getCurrentShowBmp();
			// Offsets from this class lie in -120..120, so this check only rejects values outside
			// ±255, and then null is returned.
			if (bright <= 255
					&& bright >= -255) {
				// The filter runs on a fresh copy of the shown bitmap, so each call starts from
				// the unbrightened image: moving from offset 60 to 30 gives 30, not 90.
				tmpBmp = currentShowBitmap.copy(Bitmap.Config.ARGB_8888, false);
				double costime = mLanveriaMopi.adjustLight(tmpBmp, bright);
				mCropView.setDrawable(tmpBmp, mFloatPicWidth, mFloatPicHeight,
						mOri, mMinZoomIn);

				showTestToast("亮度: " + bright);
				Log.i("bright", "bright: " + bright + "  costime: "
						+ Double.toString(costime));
			} else {
				tmpBmp = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, a null current bitmap included, shows a toast and returns null.
			showToast("抱歉，调整亮度功能出错");
		}

		return tmpBmp;
	}

	private Bitmap getCurrentShowBmp() {
		// A checked box selects the beautified copy; otherwise the original is used.
		return mBeautyCheckBox.isChecked() ? mSourceBmpCopy : mSourceBitmap;
	}
}
