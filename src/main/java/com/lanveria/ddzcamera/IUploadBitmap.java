package com.lanveria.ddzcamera;

import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * 上传图片接口
 */
public interface IUploadBitmap {
	
	/**
	 * bundle 传递需要上传的参数
	 * @param bitmap
	 * @param bundle 
	 */
	public void uploadBitmap(Bitmap bitmap, Bundle bundle);
}
