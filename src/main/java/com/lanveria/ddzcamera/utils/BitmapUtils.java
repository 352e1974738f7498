/*
 * Saves bitmaps as PNG files and loads them back, either under a caller-given directory path or in
 * the app's private file area, naming each file name + ".png". Loading reads the whole file into a
 * byte array and hands it to decodeData, which samples tall images down while decoding. The save
 * and load by path share one lock, so neither runs while the other is busy on another thread; the
 * private-storage pair takes no lock.
 */
package com.lanveria.ddzcamera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

	public static final String PNG_SUFFIX = ".png";
	/**
	 * Empty array used only as the monitor for the save and load by path.
	 */
	private static byte[] sync = new byte[0];
	
	public static boolean Bitmap2ExternalStorage(Context context, String filePath, String imageName, Bitmap bitmap)
	{
		boolean sign = false;
		synchronized(sync) {		
			// Any empty or missing argument, or a recycled bitmap, returns false before the disk
			// is touched.
			if (filePath ==null || filePath.length() ==0 
					|| imageName ==null || imageName.length()==0
					|| bitmap ==null || bitmap.isRecycled()) {
				return sign;
			}
			
			// The parts are joined with no separator, so filePath needs a trailing slash:
			// "/sdcard/pics/" and "a" give "/sdcard/pics/a.png".
			String imgFilePath = filePath + imageName + PNG_SUFFIX;
			// An existing file of that name is removed first, so the save replaces it.
			deleteFile(imgFilePath);
			File file = new File(imgFilePath);
			try {
				file.createNewFile();
			} catch (IOException e) {
				Log.e("SDTools",e.toString());
				return false;
			}
			  
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				Log.e("SDTools",e.toString());
				return false;
			}
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);  
			try {  
				fOut.flush();  
				fOut.close();  
				// Clearing the reference after a good close keeps finally from closing it twice;
				// if flush or close throws, sign stays false and finally tries the close again.
				fOut = null;
				sign = true;
			} catch (IOException e) {
				Log.e("SDTools",e.toString());
			}finally {
				if (fOut != null)
					try {
						fOut.close();
					} catch (Exception e) {

					}
			}
	        return sign;
		}
	}
	
	public static Bitmap getBitmapFromExternalStorage(String path, String name, int bufferSize)
	throws IOException 
	{        
		synchronized(sync) {        
			Bitmap bitmap = null;
			String imgPath = path + name + PNG_SUFFIX;
			File file = new File(imgPath);
			// A missing file throws FileNotFoundException to the caller.
			FileInputStream fInput = new FileInputStream(file);
			// bufferSize is only the read buffer length; it must be positive, or read returns 0 and
			// the loop never ends.
			byte[] b = new byte[bufferSize];
			int len = 0;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();			
			while((len = fInput.read(b)) != -1)
			{
				baos.write(b,0,len);					
			}
			fInput.close();
			// Null comes back if the bytes are not an image or decoding runs out of memory.
			bitmap = decodeData(baos.toByteArray());
			return bitmap;
		}
	}
	
	private static boolean deleteFile(String fileName) {  
		File file = new File(fileName);  
		if (file.exists()) {  
			return file.delete();
		}  
	    return false;  
	}
	
	public static boolean bitmap2InternalStorage(Context context, Bitmap bitmap, String imgName) 
	{
		boolean sign = false;
		FileOutputStream localFileOutputStream = null;
		if (bitmap == null)
		{
			return sign;
		}
		
		try {
			// The file is private to this app; an existing file with this name is replaced.
			localFileOutputStream = context
					.openFileOutput(imgName + PNG_SUFFIX, Context.MODE_PRIVATE);
			bitmap.compress(Bitmap.CompressFormat.PNG, 85,
					localFileOutputStream);
			sign = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (localFileOutputStream != null) {
				try {
					localFileOutputStream.close();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
		}
		
		return sign;
	}	
	
	public static Bitmap getBitmapFromInternalStorage(Context context, String imgName, int bufferSize)
	throws IOException {
		Bitmap bitmap = null;
		// Reads the file bitmap2InternalStorage wrote under the same imgName.
		FileInputStream fis = context.openFileInput(imgName + PNG_SUFFIX);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int len = 0;
		byte[] b = new byte[bufferSize];
		while ((len = fis.read(b)) != -1) {
			baos.write(b, 0, len);
		}
		baos.close();
		fis.close();

		bitmap = decodeData(baos.toByteArray());
		
		return bitmap;
	}	
	
	//b图片二进制文件
	public static Bitmap decodeData(byte []b)
	{
        // Two passes: the first reads only the dimensions, the second decodes pixels with a sample
        // size taken from the height.
        int sampleSize = 1;
        if (b == null) return null;
        
        Bitmap bitmap = null;
        
        
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(b,0,b.length,opts);
        Log.d("Debug", "输出图片大小："+opts.outHeight +":"+opts.outWidth);
        opts.inJustDecodeBounds=false;
        
        // Height over 800, truncated: 2000 px gives 2, and 799 px gives 0, which becomes 1. A
        // failed bounds pass leaves outHeight at -1, which also ends as 1. The decoder rounds
        // inSampleSize down to a power of two, so 3 acts as 2.
        sampleSize = (int) (opts.outHeight / (float) 800);
        if (sampleSize <= 0)
            sampleSize = 1;
        opts.inSampleSize = sampleSize;
        
        try{
        	bitmap = BitmapFactory.decodeByteArray(b,0,b.length, opts);
        }catch(OutOfMemoryError e){
        	e.printStackTrace();
        	bitmap = null;
        	Log.d("Debug",e.getMessage());
        }
        
        return bitmap;
       
	}
	private static Bitmap compressImage(Bitmap image, int quality) {   
		  
        ByteArrayOutputStream baos = new ByteArrayOutputStream();//创建一个字节数组输出流，流的大小为32字节   
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);//按quality压缩，把压缩后的数据存放到baos中   
        int options = 100;   
         // Sizes are counted in whole kilobytes, so the loop ends below 103424 bytes. Whatever
         // quality was given, the first pass re-encodes at 100, and each later pass goes 10 lower:
         // 90, 80 and so on.
         while ( baos.toByteArray().length / 1024>100) {    //循环判断如果压缩后图片是否大于100kb,大于继续压缩         
        	 baos.reset();//重置baos即清空baos   
        	 image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中   
        	 options -= 10; //每次都减少10   
        }   
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中   
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片    
        
        return bitmap;   
     }
	
}
