/*
 * Host callback that CameraSDK.CancelCamera forwards to.
 */
package com.lanveria.ddzcamera;

/**
 * 关闭摄像机回调接口
 */
public interface ICloseCameraListener {
	public void closeCamera();
}
