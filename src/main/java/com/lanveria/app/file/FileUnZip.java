/*
 * Downloads an update archive, unpacks it next to itself, and reports to the Lua event
 * "getUpdate". In onThreadRun, doDownLoad runs httpDownload and then ZipUtil.Unzip on the same
 * savePath, so the archive is extracted into savePath's own directory. httpDownload copies the
 * stream the same way as FileDownload's. onAfterUIRun sends "success" only when both flags are
 * true, otherwise null.
 */
package com.lanveria.app.file;

import com.lanveria.app.common.OnThreadTask;
import com.lanveria.app.common.ThreadTask;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.made.AppActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class FileUnZip {
	public void doDownLoad(final String httpUrl, final String savePath, int timeout) {
		ThreadTask.start(AppActivity.mActivity, "", false, new OnThreadTask() {
			boolean saveSuccess = false;
			boolean unZipSuccess = false;
			@Override
			public void onThreadRun() {
				saveSuccess = httpDownload(httpUrl, savePath);// 下载文件
				ZipUtil zipUtil = new ZipUtil();
				// Unzip runs whatever saveSuccess is; the combined check in onAfterUIRun still
				// reports null if either step failed.
				unZipSuccess = zipUtil.Unzip(savePath);//解压
			}


			@Override
			public void onAfterUIRun() {
				AppActivity.mActivity.runOnLuaThread(new Runnable() {
					public void run() {
						HandlerManager.getHandlerManager().luaCallEvent("getUpdate", (saveSuccess&&unZipSuccess)?"success":null);
					}
				});
			}

			@Override
			public void onUIBackPressed() {}
		});
	}
    public boolean httpDownload(String httpUrl,String saveFile){
        int byteread = 0;  
        URL url = null;
        try {
            url = new URL(httpUrl);
        } catch (MalformedURLException e1) {
            return false;
        }
        
        // Streams close automatically; a bad URL or an unopenable file yields false.
        try (InputStream inStream = url.openConnection().getInputStream();
                FileOutputStream fs = new FileOutputStream(saveFile)) {
            byte[] buffer = new byte[1204]; 
            while((byteread = inStream.read(buffer)) != -1){  
                fs.write(buffer,0,byteread);  
            }  
            return true;
        }catch(java.io.FileNotFoundException e){  
            return false; 
        }catch (IOException e) {  
            return false;  
        }  
    } 
}
