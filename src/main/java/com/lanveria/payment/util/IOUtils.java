/*
 * Static stream and file helpers: quiet closing, copying one stream into another in 8 KB chunks,
 * and saving or loading raw bytes and serialized objects. Most methods swallow exceptions and
 * report failure by returning null or by leaving the file unwritten, so callers check results
 * instead of catching. The parse methods read the given stream to its end and close it.
 */
package com.lanveria.payment.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;

public class IOUtils {
	
	private final static int DEFAULT_BUFFER_LENGTH = 8*1024;
	
	private IOUtils(){
		
	}
	
	/**
	 * Unlike closeObjects, a null element throws NullPointerException here; the empty catch
	 * swallows it, so the remaining entries are still closed.
	 */
	public static void close(Closeable... closeables){
		if(closeables != null){
			for(Closeable closeable : closeables){
				try{
					closeable.close();
				}catch(Exception e){
					
				}
			}
		}
	}
	
	/**
	 * Null entries are skipped. Closeable objects are closed directly, and other objects are
	 * closed through a reflective no-argument close; each failure is printed and the loop
	 * continues.
	 */
	public static void closeObjects(Object... closeableObjects){
		if(closeableObjects != null){
			for(Object object : closeableObjects){
				try {
					if(object!=null){
						if(object instanceof Closeable){
							((Closeable) object).close();
						}else{
							IOUtils.closeObjectReflexly(object);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private static void closeObjectReflexly(Object object) throws Exception{
		Class<?> claz = object.getClass();
		// getDeclaredMethod sees only methods declared on the runtime class itself, so a close
		// inherited from a superclass is not found and the call throws.
		Method method = claz.getDeclaredMethod("close", (Class<?>[])null);
		method.invoke(object, (Object[])null);
	}
	
	public static void write(OutputStream os, InputStream is) throws IOException{
		write(os, is, DEFAULT_BUFFER_LENGTH);
	}
	
	/**
	 * Loops until read returns -1 and writes only the count read on each pass; neither stream is
	 * flushed or closed here.
	 */
	public static void write(OutputStream os, InputStream is, int bufferLength) throws IOException{
		byte[] cache = new byte[bufferLength];
		int index = 0;
		while((index = is.read(cache)) != -1){
			os.write(cache,0, index);
		}
	}
	
	public static void saveToLocal(byte[] data, String file){
		FileOutputStream fos = null;
		ByteArrayInputStream bais = null;
		try {
			try{
				fos = new FileOutputStream(file);
			}catch(FileNotFoundException e){
				// If opening fails, the whole path is created as directories, then the last one is
				// removed and an empty file is made in its place: for a/b/c.png this leaves a/b
				// and creates c.png.
				try{
					File f = new File(file);
					f.mkdirs();
					f.delete();
					f.createNewFile();
					fos = new FileOutputStream(f);
				}catch(Exception e1){
				}
			}
			// If both attempts failed, fos is still null and write throws, which the outer catch
			// prints.
			bais = new ByteArrayInputStream(data);
			write(fos, bais);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			close(fos, bais);
		}
	}
	
	public static void saveObject(Object obj, File output){
		ObjectOutputStream oos = null;
		try{
			oos = new ObjectOutputStream(new FileOutputStream(output));
			oos.writeObject(obj);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			close(oos);
		}
	}
	
	/**
	 * Returns null on any failure, such as a missing file or an unknown class, and also when the
	 * stored object itself was null.
	 */
	public static Object readObject(File input){
		Object obj = null;
		ObjectInputStream ois = null;
		try{
			ois = new ObjectInputStream(new FileInputStream(input));
			obj = ois.readObject();
		}catch(Exception e){
		}finally{
			close(ois);
		}
		return obj;
	}
	
	/**
	 * Returns null for a null stream or a failed read; the given stream is closed in every
	 * non-null case.
	 */
	public static byte[] parseIsToByteArray(InputStream is){
		byte[] bs = null;
		if(is != null){
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try{
				write(baos, is);
				bs = baos.toByteArray();
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				close(baos, is);
			}
		}
		
		return bs;
	}
	
	public static String parseIsToString(InputStream is){
		return IOUtils.parseIsToString(is, "UTF-8");
	}
	
	/**
	 * An unsupported charset name prints the exception and yields null.
	 */
	public static String parseIsToString(InputStream is, String charsetName){
		String s = null;
		byte[] bytes = parseIsToByteArray(is);
		if(bytes != null){
			try {
				s = new String(bytes, charsetName);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return s;
	}
}
