package com.lanveria.ddzcamera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

public class MainActivity extends Activity {
	
	/**
	 * The implementation must call CameraSDK.getInstance().uploadResult when done, or the progress
	 * dialog stays open.
	 */
	public IUploadBitmap mIUploadBitmap = new IUploadBitmap() {
		
		@Override
		public void uploadBitmap(Bitmap bitmap, Bundle bundle) {
			//上传bitmap，完成后通过 CameraSDK.getInstance().uploadResult 设置结果
		}
	};
	
	public ICancelUpload mICancelUpload = new ICancelUpload() {
		//取消上传
		public void cancelUpload() {
			//如果上传bitmap的是异步请求，则在这个地方取消即可
		}
	};
	
	public ICloseCameraListener mICloseCamera = new ICloseCameraListener() {
		public void closeCamera() {
			//如果需要在拍照结束后继续进行什么样操作的话，则可以在这个地方回调。
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// R holds no id for the sample's button, so it is looked up by its name.
		findViewById(getResources().getIdentifier("open_camera", "id", getPackageName())).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes no bundle, so the camera keeps its current settings.
				CameraSDK.getInstance().startCamera(MainActivity.this, 
						mIUploadBitmap, mICancelUpload, 
						mICloseCamera, null);
			}
		});
	}

}
