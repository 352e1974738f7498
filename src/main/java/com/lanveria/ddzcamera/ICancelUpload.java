/*
 * Host callback that CameraSDK.cancelUpload calls to stop an upload.
 */
package com.lanveria.ddzcamera;

/**
 * 中断上传接口
 */
public interface ICancelUpload {
	public void cancelUpload();
}
