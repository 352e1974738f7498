/*
 * Sets a view's background from an image URL. It uses a file cached in the app's data directory
 * when that file decodes, and otherwise downloads the image on a new thread. The download callback
 * decodes the bytes, posts the background change to the view, and writes the raw bytes to the same
 * cache path for later calls. URLs that share their last path segment share one cache file.
 */
package com.lanveria.payment.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import java.io.FileNotFoundException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageLoader {
	
	/**
	 * On a cache hit the background is set synchronously on the calling thread; a null url or view
	 * returns without doing anything.
	 */
	public static void loadImage(final Context context, final String url, final View v){
		if(url == null || v == null){
			return;
		}
		final String path = genPath(context,url);
		Bitmap bitmap = null;
		try{
			bitmap = BitmapFactory.decodeFile(path);
			// decodeFile returns null instead of throwing when the cached file is missing
			if(bitmap == null){
				throw new FileNotFoundException(path);
			}
			v.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}catch(Exception e){
			// Any failure on the cache path, including a file that does not decode, falls back to
			// a download.
			ImageLoader.downloadDataInNewThread(url, new Callback<byte[]>() {
				@Override
				public void onCallback(byte[] data) {
					if(data != null && data.length > 0){
						try{
							final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
							v.post(new Runnable() {
								
								@Override
								public void run() {
									v.setBackgroundDrawable(new BitmapDrawable(bitmap));
								}
							});
							// The bytes are written only after the view update has been posted, so
							// the update does not wait on disk; the write runs on the download
							// thread.
							IOUtils.saveToLocal(data, path);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
	
	/**
	 * The callback runs on the background thread and gets null when the request or the read fails;
	 * the HTTP status is not checked before the body is read.
	 */
	public static void downloadDataInNewThread(final String url, final Callback<byte[]> callback){
		new Thread(){
			@Override
			public void run() {
				byte[] data = null;
				try{
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpGet request = new HttpGet(url);
					HttpResponse response = httpClient.execute(request);
					InputStream is = response.getEntity().getContent();
					data = IOUtils.parseIsToByteArray(is);
				}catch(Exception e){
					e.printStackTrace();
				}
				callback.onCallback(data);
			}
		}.start();
	}
	
	
	
	
	private static String genPath(Context context, String url){
		// Takes the text after the last slash, so a/b/logo.png maps to dataDir/logo.png, and a URL
		// with no slash is used whole.
		int index = url.lastIndexOf("/");
		String imgName = url.substring(index+1);
		String filePath = new StringBuilder()
			.append(context.getApplicationInfo().dataDir)
			.append("/")
			.append(imgName)
			.toString();
		return filePath;
	}
}
