/*
 * Performs blocking HTTP GET and POST requests with the Apache client and returns the response
 * body as a stream. The shorter public overloads fill in defaults: 15000 for both the connect and
 * socket timeouts, and UTF-8 as the charset. All of them lead to execute, which builds a new
 * client for each call, sets headers and timeouts, and returns the body only for 2xx statuses. A
 * non-2xx response is logged together with its body and yields null. A transport error is logged
 * and rethrown, and the caller must close any stream it gets back.
 */
package com.lanveria.payment.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpUtil {
	private final static String tag = "HttpUtil";
	/**
	 * Applied to both the connection timeout and the socket read timeout, in milliseconds.
	 */
	private final static int DEFAULT_TIMEOUT = 15000;
	private final static String DEFAULT_CHARSET = "UTF-8";
	
	public static InputStream get(String url) throws Exception{
		return HttpUtil.get(url, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
	}
	
	public static InputStream post(String url, HttpEntity entity)throws Exception{
		return HttpUtil.post(url, entity, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
	}
	
	public static InputStream get(String url, int connTimeout, int soTimeout) throws Exception{
		return HttpUtil.get(url, connTimeout, soTimeout, DEFAULT_CHARSET);
	}
	
	public static InputStream post(String url, HttpEntity entity, int connTimeout, int soTimeout)throws Exception{
		return HttpUtil.post(url, entity, connTimeout, soTimeout, DEFAULT_CHARSET);
	}
	
	
	
	
	
	/**
	 * The charset is sent as Accept-Charset and set as the client's content charset; it does not
	 * change how the returned bytes are decoded.
	 */
	public static InputStream get(String url, int connTimeout, int soTimeout, final String charset) throws Exception{
		HttpGet get = new HttpGet(url);
		return execute(get, connTimeout, soTimeout, charset);
	}
	
	public static InputStream post(String url, HttpEntity entity, int connTimeout, int soTimeout, final String charset) throws Exception{
		HttpPost post = new HttpPost(url);
		post.setEntity(entity);
		return execute(post, connTimeout, soTimeout, charset);
	}
	
	/**
	 * A fresh DefaultHttpClient per call means no connections or cookies carry over between
	 * requests.
	 */
	private static InputStream execute(HttpUriRequest request, int connTimeout, int soTimeout, final String charset) throws Exception{
		// setHeader replaces any Accept header the request already has, while addHeader appends
		// another Accept-Charset.
		request.setHeader("Accept","text/html");
		request.addHeader("Accept-Charset", charset);
		
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, connTimeout);   
		HttpConnectionParams.setSoTimeout(httpParams, soTimeout);   
		DefaultHttpClient client = new DefaultHttpClient(httpParams);
		
		client.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, charset);
		
		try{
			HttpResponse res = client.execute(request);
			int statusCode = res.getStatusLine().getStatusCode();
			InputStream is = null;
			// Integer division groups statuses by class: 204/100 is 2, so anything from 200 to 299
			// succeeds, while 302 or 404 goes to the error branch and the method returns null
			// instead of throwing.
			if(statusCode/100 == 2){
				is = res.getEntity().getContent();
			}else{
				Log.e(tag, "incorrect statusCode: "+statusCode+" for url: "+request.getURI());
				
				printResponse(res);
			}
			return is;
		}catch(Exception e){
			Log.e(tag, "exception occured while connect uri: "+request.getURI());
			e.printStackTrace();
			// The original exception is kept as the cause, but callers only see the generic
			// Exception type.
			throw new Exception(e);
		}
		
	}
	
	/**
	 * Buffers the whole error body in memory for the log; read failures are only printed, and both
	 * streams are closed either way.
	 */
	private static void printResponse(HttpResponse res){
		InputStream is = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try{
		is = res.getEntity().getContent();
		IOUtils.write(baos, is);
		Log.e(tag, "error response: "+baos.toString());
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			IOUtils.close(is, baos);
		}
	}
}
