/*
 * Runs a full-screen photo capture screen. On creation it finds the front and back camera ids,
 * hiding the switch button when only one exists, and waits for the preview surface. When the
 * surface appears it opens a camera, tunes preview and picture sizes, and sizes the SurfaceView to
 * the preview's aspect ratio; surfaceChanged then starts the preview. The shutter button or the
 * hardware camera key takes one picture, whose JPEG bytes go to BitmapBytes, to storage on a
 * background thread and, with preview size, scale and camera type, to CropImageActivity before
 * this screen finishes. Most failure paths end in exit(), which releases the camera, clears
 * CameraSDK and finishes.
 */
package com.lanveria.ddzcamera.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveria.ddzcamera.ClickCounter;
import com.lanveria.ddzcamera.CameraSDK;
import com.lanveria.ddzcamera.Config;
import com.lanveria.ddzcamera.R;
import com.lanveria.ddzcamera.core.Algorithm;
import com.lanveria.ddzcamera.debug.Debug;
import com.lanveria.ddzcamera.utils.BitmapUtils;
import com.lanveria.ddzcamera.utils.ClickLimit;
import com.lanveria.ddzcamera.utils.PhoneInfo;
import com.lanveria.ddzcamera.widget.RotateView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Acts as its own click listener, preview surface callback and camera error callback.
 */
public class LanveriaCamera extends BaseActivity implements View.OnClickListener,SurfaceHolder.Callback, Camera.ErrorCallback {
	private final String TAG="DDZCAMERA";

	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private Camera.Parameters mParameters;
	private Camera mCamera;
	private RotateView mSwitchCameraView;
	private RotateView mCancelView;
	private RotateView mTakePhotoView;
	private View mPrizeTipLayout;
	private RelativeLayout mTakePhotosLayout;
	private RotateView mTipArraw;
	private TextView mPrizeTipText;
	private Animation mAnimationRight;
	/**
	 * Screen height divided by the chosen picture height, sent to the crop screen as "scale".
	 */
	private float mScaleSize;	
	/**
	 * Set in surfaceCreated to the laid-out SurfaceView size, then passed to the crop screen.
	 */
	private int mPreviewWidth;
	private int mPreviewHeight;
	int mNumCamera;
	public static final int CAMERA_TYPE_BACK=0;
	public static final int CAMERA_TYPE_FRONT=1;
	/**
	 * -1 means no camera with that facing was found.
	 */
	int mFrontCameraId=-1;
	int mBackCameraId=-1;
	/**
	 * Starts at -2 so it matches neither camera id until surfaceCreated assigns the opened
	 * camera's id.
	 */
	int mCurrentCameraId=-2;
	/**
	 * Set to true before the first capture and never reset here, so each instance takes at most
	 * one picture.
	 */
	private boolean isTakePhoto=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("lifetime","oncreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);	
		// initView must run before init, because init may hide mSwitchCameraView.
		initView();
		init();
		surfaceView=(SurfaceView) this.findViewById(R.id.camera_surfaceview);
		surfaceHolder=surfaceView.getHolder();
		// The camera is opened only once the surface exists, in surfaceCreated.
		surfaceHolder.addCallback(this);
	}

	private void init() {
		if(PhoneInfo.getSdkVersion()>=Config.MIN_SDK_VERSION){
			mNumCamera=Camera.getNumberOfCameras();
			Camera.CameraInfo camInfo = new Camera.CameraInfo();
			// If several cameras share a facing, the highest index wins.
			for (int i = 0; i < mNumCamera; i++) {
				Camera.getCameraInfo(i, camInfo);
				if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					mFrontCameraId = i;
				} else if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					mBackCameraId = i;
				}
			}
			// With no camera at all the screen exits; with only one, switching is impossible, so
			// the button is hidden.
			if(mFrontCameraId==-1&&mBackCameraId==-1){
				showToast("小地主温馨提示：您的设备还没有摄像头，无法使用此功能");
				exit();
				return;				
			}else if(mFrontCameraId==-1||mBackCameraId==-1){
				mSwitchCameraView.setVisibility(View.GONE);				
			}
		}else{
			showToast("抱歉，内置相机暂不支持2.3及以下版本Android系统");
			exit();
		}
	}

	private void initView() {
		mTakePhotosLayout=(RelativeLayout) findViewById(R.id.takephotos_area);
		mPrizeTipLayout=findViewById(R.id.first_takephoto_prize_layout);

		mTakePhotoView=(RotateView) findViewById(R.id.op_takephotos);
		mSwitchCameraView=(RotateView) findViewById(R.id.op_switch_model);
		mCancelView=(RotateView) findViewById(R.id.op_cancel);
		mTipArraw=(RotateView) findViewById(R.id.first_takephoto_prize_arraw);
		mPrizeTipText = (TextView) findViewById(R.id.prize_tip_text);
		String str_prize=getString(R.string.prize_num);
		// The award value is wrapped in a colored font tag, put into the prize_num format string
		// and rendered through Html.fromHtml.
		String str_num="<font color='#ffc600'>"+CameraSDK.firstAward+"金币</font>";
		str_prize=String.format(str_prize, str_num);		
		mPrizeTipText.setText(Html.fromHtml(str_prize));
		mAnimationRight = AnimationUtils.loadAnimation(this,R.anim.rotate_text);
		mAnimationRight.setFillAfter(true);
		mPrizeTipText.setAnimation(mAnimationRight);
		// The prize tip is shown only when CameraSDK marks this as the first photo.
		if(!CameraSDK.getInstance().isFirstTakePhoto){
			mPrizeTipLayout.setVisibility(View.GONE);
		}
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPrizeTipText.getLayoutParams();
		// The tip sits one eighth of the narrow screen side from the top, e.g. 720 gives 90.
		lp.topMargin=PhoneInfo.getNarrowSideSize()/8;
		mPrizeTipText.setLayoutParams(lp);
		mTakePhotoView.setOnClickListener(this);
		mSwitchCameraView.setOnClickListener(this);
		mCancelView.setOnClickListener(this);
		// The arrow, cancel and switch views are turned by 90 degrees; the shutter view is left
		// unchanged.
		mTipArraw.setOrientation(90, false);
		mCancelView.setOrientation(90, false);	
		mSwitchCameraView.setOrientation(90, false);	
	}

	/**
	 * Does nothing when no camera is open; on failure exit() leaves mCamera null, which callers
	 * check.
	 */
	private void initCamera(SurfaceHolder holder) {
		try {
			if (mCamera != null) {
				// Push-buffer surfaces are required for camera preview on older Android versions.
				holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				mCamera.setPreviewDisplay(holder);
				mCamera.setErrorCallback(this);
				Debug.begin(2);
				mParameters = mCamera.getParameters();
				// 设置相机方向
				if (CameraSDK.camera_degree!=-1) {
					// Uses the rotation in CameraSDK.camera_degree unless it is -1, in which case
					// 0 is used.
					setDisplayOrientation(mCamera, CameraSDK.camera_degree);
				}else {
					setDisplayOrientation(mCamera, 0);
				}
				// 设置preview 的最佳控件
				Camera.Size size = mParameters.getPreviewSize();
				Camera.Size pictureSize = mParameters.getPictureSize();	
				int qualite=mParameters.getJpegQuality();
				Log.d("Debug", "图片质量："+qualite);
				Log.d("Debug", "刚开始的Previewsize" + size.width + ":" + size.height);
				Log.d("Debug", "刚开始的pictureSize" + pictureSize.width + ":" + pictureSize.height);
				Debug.begin(3);
				// 预览尺寸与图片尺寸不一致或图片超过800时，重新选择尺寸
				if(size.height != pictureSize.height
						|| size.width != pictureSize.width||(pictureSize.height>800)||(pictureSize.width>800)){		
					List<Camera.Size> supportSize = null;
					int minHeight = size.height;
					// For previews taller than 1000 the screen height becomes the target height
					// instead.
					if (size.height >1000) {
						minHeight=PhoneInfo.getHeight();
					}
					supportSize = mParameters.getSupportedPreviewSizes();
					Camera.Size newPreviewSize = Algorithm.getBestNearestSize(supportSize,minHeight, size);
					Log.d("Debug", "新Previewsize" +newPreviewSize.width + ":" + newPreviewSize.height);
					supportSize = mParameters.getSupportedPictureSizes();
					Camera.Size newPictureSize= Algorithm.getBestPictureSize(supportSize, newPreviewSize, pictureSize);
					// The new sizes are applied only when both searches return a size.
					if(newPreviewSize!=null&&newPictureSize!=null){
						mParameters.setPreviewSize(newPreviewSize.width, newPreviewSize.height);
						mParameters.setPictureSize(newPictureSize.width, newPictureSize.height);						
					}
					Log.d("Debug", "newPictureSize" +newPictureSize.width + ":" +newPictureSize.height);
				}else{
					mParameters.setPreviewSize(size.width, size.height);
					mParameters.setPictureSize(pictureSize.width, size.height);
				}
				// Worked example: screen height 1280 and picture height 480 give a scale of about
				// 2.67.
				mScaleSize=(float)PhoneInfo.getHeight()/mParameters.getPictureSize().height;
				mCamera.setParameters(mParameters);
				Debug.end(3);
				Debug.end(2);
			}
		} catch (IOException e) {
			Log.e("Debug","预览出错:" + e.getMessage());
			showToast("小地主温馨提示：相机异常，请重试！");
			exit();
		} catch (RuntimeException ex) {
			Log.e("Debug","预览出错:" + ex.getMessage());
			showToast("小地主温馨提示：相机异常，请重试！");
			exit();		
		}
	}

	private void takePic(){
		if(mCamera!=null){
			// Only the JPEG callback is given, so no shutter or raw callback runs.
			mCamera.takePicture(null, null, mPictureCallback);
		}else{
			Log.e("cm", "相机未准备就绪！");
		}
	}

	Camera.PictureCallback mPictureCallback =new Camera.PictureCallback() {			
		@Override
		public void onPictureTaken(final byte[] data, Camera camera) {			
			// The crop screen is started at once; it does not wait for the background write to
			// finish.
			Intent intent=new Intent();
			intent.setClass(LanveriaCamera.this, CropImageActivity.class);
			// ori=1：直接拍照
			intent.putExtra("ori", 1);
			intent.putExtra("previewWidth", mPreviewWidth);
			intent.putExtra("previewHeight", mPreviewHeight);
			intent.putExtra("scale", mScaleSize);
			int cameratype=CAMERA_TYPE_BACK;
			// The type is front only when the open camera is the front one; anything else counts
			// as back.
			if(LanveriaCamera.this.mCurrentCameraId==LanveriaCamera.this.mFrontCameraId){
				cameratype=CAMERA_TYPE_FRONT;
			}
			intent.putExtra("cameratype", cameratype);
			// The bytes reach the crop screen through BitmapBytes, not through the Intent.
			BitmapBytes.setData(data);
			new Thread(){
				@Override
				public void run() {
					Debug.begin(5);
					storeBitmap(data);	
					Debug.end(5);
				}
			}.start();
			LanveriaCamera.this.startActivity(intent);
			LanveriaCamera.this.finish();
		}
	};


	private void switchCamera(int id){
		// openCamera releases the current camera before opening the new one.
		mCamera= openCamera(id);
		// Stored in Config so a later surfaceCreated reopens this same camera.
		Config.currentCameraId=id;
		// The new camera needs its own sizes; preview is started here because the surface is
		// unchanged and no surfaceChanged follows.
		initCamera(surfaceHolder);
		try {
			mCamera.setPreviewDisplay(surfaceHolder);
			mCamera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			if(mCamera!=null){
				mCamera.release();
			}
			mCamera=null;
			showToast("小地主温馨提示：相机预览出错，请重试！");
			exit();
		}
	}

	@Override
	public void onClick(View v) {
		if(v==mTakePhotoView){
			// A tap is ignored whenever ClickLimit.mutipleClick(500) returns true.
			if(ClickLimit.mutipleClick(500)){
				return;
			}
			ClickCounter.getInstance().add_takephoto();
			if(!isTakePhoto){
				isTakePhoto=true;
				takePic();
			}
			return;

		}else if(v==mSwitchCameraView){
			if(ClickLimit.mutipleClick(2000)){
				return;
			}
			ClickCounter.getInstance().add_switchCamera();
			// Switching needs a front camera; it toggles between the front and back ids.
			if(mFrontCameraId!=-1){
				mCurrentCameraId=(mCurrentCameraId==mFrontCameraId)?mBackCameraId:mFrontCameraId;
				switchCamera(mCurrentCameraId);
			}

		}else if(v==mCancelView){
			if(ClickLimit.mutipleClick(2000)){
				return;
			}			
			ClickCounter.getInstance().add_cancel();
			// Cancel shares the back-key path, so CameraSDK is notified and the camera is
			// released.
			onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		Log.i("lifetime","ondestroy");
		super.onDestroy();
		// Resets CameraSDK.isClicked when the screen is destroyed.
		CameraSDK.getInstance().isClicked = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if(mCamera!=null){
			Camera.Parameters parameters;
			// Reuses the parameters tuned by initCamera so the chosen sizes are kept.
			if(mParameters!= null){
				parameters=mParameters;
			}else{
				parameters= mCamera.getParameters();
			}
			try {
				mCamera.setPreviewDisplay(holder);
				// JPEG format keeps onPictureTaken's data as JPEG bytes.
				parameters.setPictureFormat(PixelFormat.JPEG);
				mCamera.setParameters(parameters);
				mCamera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("Debug","预览出错:" + e.getMessage());
				showToast("小地主温馨提示：相机异常，请重试！");
				exit();
			}

		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i("Debug", "Camera Created");
		Debug.begin(4);
		// Opening order: the last used camera id, else the front camera, else the platform
		// default.
		if(Config.currentCameraId!=-1){
			mCamera= openCamera(Config.currentCameraId);
			mCurrentCameraId=Config.currentCameraId;
		}else if(mFrontCameraId!=-1){
			mCamera= openCamera(mFrontCameraId);
			mCurrentCameraId=mFrontCameraId;
		}else{
			// Passing -1 makes openCamera call Camera.open() without an id.
			mCamera= openCamera(-1);
			mCurrentCameraId=mBackCameraId;
		}
		if(mCamera==null){
			showToast("小地主温馨提示：相机被占用，请关闭其他相机后使用。");
			exit();			
		}else{
			Debug.end(4);
			initCamera(holder);
			// initCamera 出错时已关闭相机
			if(mCamera==null){
				return;
			}
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
			Camera.Size previewSize = mCamera.getParameters().getPreviewSize();
			//根据Preview 设置 surfaceview大小
			lp.width = PhoneInfo.getNarrowSideSize()
					* previewSize.width / previewSize.height;
			lp.height = PhoneInfo.getNarrowSideSize();
			mPreviewWidth = lp.width;
			mPreviewHeight = lp.height;
			surfaceView.setLayoutParams(lp);
		}
	}

	private Camera openCamera(int id) {
		Camera camera = null;
		try {
			// Any camera already held is stopped and released before another is opened.
			if(mCamera!=null){
				mCamera.stopPreview();
				mCamera.release();
				mCamera=null;
			}
			// Opening by id is used only from Gingerbread on and when an id is given.
			if(PhoneInfo.getSdkVersion()>=Build.VERSION_CODES.GINGERBREAD && id!=-1){
				camera = Camera.open(id);
			}else{
				camera = Camera.open();
			}
		} catch (RuntimeException e) {
			if (camera != null) {
				camera.stopPreview();
				camera.release();
				camera = null;
				if(PhoneInfo.getSdkVersion()>=Build.VERSION_CODES.GINGERBREAD && id!=-1){
					camera = Camera.open(id);
				}else{
					camera = Camera.open();
				}
			} else {
				// On this path the screen exits and null is returned.
				Log.e("Camera", e.getLocalizedMessage());
				showToast("小地主温馨提示：相机被占用，请关闭其他相机后使用。");
				exit();
			}
		}
		return camera;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera is released whenever the surface goes away; surfaceCreated opens it again
		// later.
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onBackPressed() {
		// Calls CameraSDK.CancelCamera, then releases the camera and finishes before the default
		// back handling.
		CameraSDK.getInstance().CancelCamera();
		exit();
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		Log.i("lifetime","onpause");
		super.onPause();

	}

	@Override
	protected void onResume() {
		Log.i("lifetime","onresume");
		super.onResume();
	}

	/**
	 * Release order: camera first, then CameraSDK state, then the activity.
	 */
	private void exit(){
		closeCamera();
		CameraSDK.getInstance().clear();
		this.finish();
	}

	private void closeCamera(){
		if (mCamera != null) {
			Debug.begin(100);
			// Exceptions while releasing are only printed, so exit() still finishes the activity.
			try {
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			Debug.end(100);
			Log.i("Debug", "Camera Destoryed!");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_CAMERA:
			// The hardware camera key takes a picture, once a screen as the shutter does, and the
			// key is then passed on to the default handling.
			if(!isTakePhoto){
				isTakePhoto=true;
				takePic();
			}
			break;		
		}
		// The key is always passed on to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	private void storeBitmap(byte[] data){
		// Nothing is written when CameraSDK reports storage unavailable or decoding yields null.
		if(CameraSDK.STORAGE_MODEL!=CameraSDK.STORAGE_UNAVAILABLE){
			Bitmap bmp=BitmapUtils.decodeData(data);
			if(bmp!=null){
				// External mode writes to Config.IMAGE_PATH; internal mode writes to app storage;
				// both use Config.IMAGE_DEFAULT_NAME.
				if(CameraSDK.STORAGE_MODEL==CameraSDK.EXTERNAL_STORAGE_MODEL){
					BitmapUtils.Bitmap2ExternalStorage(this, Config.IMAGE_PATH, Config.IMAGE_DEFAULT_NAME, bmp);
					Log.d("Debug", "使用外部存储空间");

				}else if(CameraSDK.STORAGE_MODEL==CameraSDK.INTERNAL_STORAGE_MODEL){
					BitmapUtils.bitmap2InternalStorage(this, bmp, Config.IMAGE_DEFAULT_NAME);
					Log.d("Debug", "使用内部存储空间");
				}
			}			
		}	
	}

	/**
	 * Calls Camera.setDisplayOrientation through reflection; if lookup or invocation throws, the
	 * method is called directly.
	 */
	protected void setDisplayOrientation(Camera camera, int degrees) {
		try {
			Method method = camera.getClass().getMethod("setDisplayOrientation",
					new Class[]{Integer.TYPE});
			if (method != null) {
				method.invoke(camera, new Object[]{degrees});
			}
		} catch (Exception e) {
			camera.setDisplayOrientation(degrees);
		}
	}

	@Override
	public void onError(int error, Camera camera) {
		Log.e("Camera", error + "," + camera.toString());		
	}
}
