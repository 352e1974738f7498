/*
 * Builds HTTP GET and POST requests with HttpURLConnection and reports each outcome in a new
 * HashMap, where "result" holds the response body or a status message and "code" holds the HTTP
 * status, 408 for some timeouts or 404 when no backup host is left. The GET variants differ in how
 * they build the query: plain key=value pairs (requestGet, requestOrGet, requestYiDongGet) or one
 * "ps" parameter holding the whole parameter map as JSON, with a timestamp and signature
 * (requestNewGet). requestNewGet hands the finished URL to executeNewGet, which on an unresolvable
 * host calls tryBackupHost; that rewrites the host and calls executeNewGet again. The POST
 * variants send a form-style body built by outputDataForBody. Several methods change the caller's
 * map: they URL-encode values in place, add "t", and add then remove "sig".
 */
package com.lanveria.payment.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * http请求的一些通用方法
 */
public class BHttpRequest
{

    /**
     * Each non-null value is URL-encoded and written back into parmMap, so the caller's map holds
     * encoded values afterwards, except "data". Entries with null values are left out of the query
     * entirely.
     */
    public static HashMap<String, Object> requestYiDongGet( Context context, String url, HashMap parmMap )
    {
        // Unlike the other public methods, no "code" key is preset, so a generic exception returns
        // a map without "code".
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put( "result", "fail" );
        if ( TextUtils.isEmpty( url ) )
        {
            map.put( "result", "参数url为空" );
            return map;
        }
        int code;
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        try
        {
            // Holds the raw "data" value so it can be put back after the loop encodes it.
            String data= null;

            StringBuffer sb = new StringBuffer();
            if ( parmMap != null )
            {
                if ( parmMap.containsKey( "data" ) )
                {
                    data = (String) parmMap.get( "data" );
                }
                // put on a key that is already present only replaces the value and does not change
                // the HashMap's structure, so it can be called while iterating without a
                // ConcurrentModificationException.
                Iterator iter = parmMap.entrySet().iterator();
                while ( iter.hasNext() )
                {
                    Map.Entry entry = (Map.Entry) iter.next();
                   try {
                       Object valueObj = entry.getValue();
                       if ( valueObj != null )
                       {
                           // Example: "a b&c" is stored as "a+b%26c", and the next line reads that
                           // encoded value back from the map for the query.
                           parmMap.put( entry.getKey(), URLEncoder.encode( valueObj.toString(), "utf-8" ) );
                           sb.append( entry.getKey() + "=" + parmMap.get( entry.getKey() ) ).append( "&" );
                       }
                   }catch(Exception e){
                       e.printStackTrace();
                   }
                }
            }
            // Restores the caller's un-encoded "data", while the URL already carries the encoded
            // form.
            if(data!=null){
                parmMap.put("data",data);
            }
            String param = sb.toString();

            StringBuffer urlParamSb = new StringBuffer( url );
            if ( url.indexOf( "?" ) < 0 )
                urlParamSb.append( "?" );
            // This drops the trailing "&"; with nothing appended there is none. A null parmMap ends
            // in the generic catch ("出现异常"), at the containsKey below.
            if ( param.length() > 0 )
                urlParamSb.append( param.substring( 0, param.length() - 1 ) );

            // 输出请求url
            BDebug.d( "requestNewGet", "requestYiDongGet url=" + urlParamSb.toString() );
            // The full URL, parameters included, goes to the test log as well as the debug log.
            BUtility.saveTestLog( urlParamSb.toString() );

            URL connectUrl = new URL( urlParamSb.toString() );
            // A "sig" supplied by the caller has already been written into the URL and is removed
            // from the caller's map only afterwards.
            if ( parmMap.containsKey( "sig" ) )
            {
                parmMap.remove( "sig" );
            }

            conn = (HttpURLConnection) connectUrl.openConnection();
            if ( android.os.Build.VERSION.SDK_INT < 13 )
            {
                conn.setDoOutput( true ); //使用 URL 连接进行输出,如果进行输出，请使用 true
            }
            conn.setDoInput( true ); // 使用 URL 连接进行输入，true
            // Only the connect timeout is set here; reading the body uses the connection's default
            // read timeout.
            conn.setConnectTimeout( BConstant.TIME_OUT ); // 毫秒
            conn.setRequestMethod( "GET" );
            conn.connect();

            // For statuses of 400 and above, getInputStream throws an IOException, so those
            // responses end in the generic catch and "code" is never stored.
            code = conn.getResponseCode();
            reader = new BufferedReader( new InputStreamReader( conn.getInputStream() ) );
            StringBuilder stringBuilder = new StringBuilder();
            String lineStr;
            // readLine drops line terminators, so a multi-line body is joined into one line with
            // no separators.
            while ( ( lineStr = reader.readLine() ) != null )
            {
                stringBuilder.append( lineStr );
            }
            map.put( "code", Integer.valueOf( code ) );
            map.put( "result", stringBuilder.toString() );
            BDebug.d( "requestNewGet", "requestYiDongGet code=" + code + " ,result=" + stringBuilder.toString() );
        }
        catch ( SocketTimeoutException e )
        {
            // A connect or read timeout is reported as 408 with a retry message.
            map.put( "code", Integer.valueOf( 408 ) );
            map.put( "result", "请求超时，请重试" );
            e.printStackTrace();

        }
        catch ( Exception e )
        {
            map.put( "result", "出现异常" );
            e.printStackTrace();
        }
        finally
        {
            try
            {
                // Both cleanup steps share one try, so an exception from disconnect skips closing
                // the reader.
                if ( conn != null )
                {
                    conn.disconnect();
                }
                if ( reader != null )
                {
                    reader.close();
                }
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
        }

        return map;
    }

    /**
     * Wraps the whole parameter map, plus "t" and "sig", into a single JSON query parameter "ps"
     * and delegates the network call to executeNewGet, which fills the same result map.
     */
    public static HashMap<String, Object> requestNewGet( Context context, String url, HashMap parmMap )
    {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put( "result", "fail" );
        // "code" starts at 0 and keeps that value when an exception happens before executeNewGet
        // runs.
        map.put( "code", 0 );
        if ( TextUtils.isEmpty( url ) )
        {
            map.put( "result", "参数url为空" );
            return map;
        }
        try
        {

            String data= null;
            String parameterJson = null;
            if ( parmMap != null )
            {
                if ( parmMap.containsKey( "data" ) )
                {
                    data = (String) parmMap.get( "data" );
                }

                if ( parmMap.containsKey( "parameter" ) )
                {
                    // Taking "parameter" out keeps it from being URL-encoded as a plain string and
                    // from being covered by getSig; it returns later as re-encoded JSON.
                    parameterJson = (String) parmMap.remove( "parameter" );
                }

                Iterator iter = parmMap.entrySet().iterator();
                while ( iter.hasNext() )
                {
                    Map.Entry entry = (Map.Entry) iter.next();
                    try
                    {
                        Object valueObj = entry.getValue();
                        if ( valueObj != null )
                        {
                            parmMap.put( entry.getKey(), URLEncoder.encode( valueObj.toString(), "utf-8" ) );
                        }
                    }
                    catch ( Exception e )
                    {
                        e.printStackTrace();
                    }
                }

            }
            String nowTime = System.currentTimeMillis() + "";
            // The timestamp is the current time in milliseconds as a decimal string. A null
            // parmMap throws here, and the outer catch turns that into "出现异常".
            parmMap.put( "t", nowTime );
            // Order matters: the signature covers the encoded values plus "t", with "data" still
            // encoded and "parameter" absent. Moving the "data" restore or the "parameter" insert
            // above this line changes what is signed.
            String sign = BUtility.getSig( parmMap );
            parmMap.put( "sig", sign );
            if(data!=null){
                parmMap.put("data",data);
            }
            if ( parameterJson != null )
            {
                // Each value of the nested JSON object is URL-encoded on its own and the object is
                // serialized again. Example: '{"a":"x y"}' is stored under "parameter" as the
                // string '{"a":"x+y"}'.
                HashMap<String, String> parameterMap = BUtility.jsonToMap( parameterJson );
               Iterator<?> iter2=  parameterMap.entrySet().iterator();
                while (iter2.hasNext()){
                    Map.Entry<String, String> entry = (Map.Entry<String, String>) iter2.next();
                    try
                    {
                        Object valueObj = entry.getValue();
                        if ( valueObj != null )
                        {
                            parameterMap.put( entry.getKey(), URLEncoder.encode( valueObj.toString(), "utf-8" ) );
                        }
                    }
                    catch ( Exception e )
                    {
                        e.printStackTrace();
                    }
                }
                JSONObject jsonObject = new JSONObject( parameterMap );
                parameterJson = jsonObject.toString();
                parmMap.put( "parameter", parameterJson );
            }
            StringBuffer sb = new StringBuffer( url );
            if ( url.indexOf( "?" ) < 0 )
                sb.append( "?" );
            // The "ps" value is the JSON text of parmMap, so its key order follows the HashMap's
            // iteration order. "parameter" appears in it as an escaped JSON string, not as a
            // nested object.
            sb.append( "ps" ).append( "=" ).append( new JSONObject( parmMap ).toString() );
            BUtility.saveTestLog( sb.toString() );
            // "sig" is removed once the URL is built, while "t", the restored "data" and the
            // re-encoded "parameter" stay in the caller's map.
            if ( parmMap.containsKey( "sig" ) )
            {
                parmMap.remove( "sig" );
            }
            executeNewGet( sb.toString(), map );
        }
        catch ( Exception e )
        {
            map.put( "result", "出现异常" );
            e.printStackTrace();
        }

        return map;
    }

    /**
     * 执行Get请求方法
     *
     * @param urlWithParams 请求路径
     * @param map 返回数据
     */
    private static void executeNewGet( String urlWithParams, HashMap map )
    {
        // Writes its outcome into the caller's map instead of returning it. On
        // UnknownHostException it passes the same map to tryBackupHost, which may call back into
        // this method with a rewritten URL, so the retries recurse host by host.
        BDebug.d( "requestNewGet", urlWithParams );
        int code;
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        try
        {
            URL connectUrl = new URL( urlWithParams );

            conn = (HttpURLConnection) connectUrl.openConnection();
            if ( android.os.Build.VERSION.SDK_INT < 13 )
            {
                conn.setDoOutput( true ); // 使用 URL 连接进行输出,如果进行输出，请使用 true
            }
            conn.setDoInput( true ); // 使用 URL 连接进行输入，true
            conn.setConnectTimeout( BConstant.TIME_OUT ); // 毫秒
            conn.setRequestMethod( "GET" );
            // The new factory becomes the process-wide default for HttpsURLConnection instances
            // created after this call, not only for this request. A KeyManagementException or
            // NoSuchAlgorithmException thrown here ends in the generic catch.
            handleSslFunc();
            conn.connect();
            code = conn.getResponseCode();
            reader = new BufferedReader( new InputStreamReader( conn.getInputStream() ) );
            StringBuilder stringBuilder = new StringBuilder();
            String lineStr;
            while ( ( lineStr = reader.readLine() ) != null )
            {
                stringBuilder.append( lineStr );
            }
            map.put( "code", Integer.valueOf( code ) );
            map.put( "result", stringBuilder.toString() );
            BDebug.d( "requestNewGet", "code=" + code + " ,result=" + stringBuilder.toString() );
        }
        catch ( SocketTimeoutException e )
        {
            map.put( "code", Integer.valueOf( 408 ) );
            map.put( "result", "请求超时，请重试" );
            e.printStackTrace();

        }
        catch ( UnknownHostException e )
        {
            // 域名不通，需要切换备用域名
            tryBackupHost( urlWithParams, map );

        }
        catch ( Exception e )
        {
            map.put( "result", "出现异常" );
            e.printStackTrace();
        }
        finally
        {
            // When the URL constructor or openConnection throws, conn stays null, and the empty
            // catch below absorbs the resulting NullPointerException from disconnect.
            IOUtils.close( reader );
            try
            {
                conn.disconnect();
            }
            catch ( Exception e )
            {
            }
        }

    }

    /**
     * 切换备用域名返回重试的请求结果
     *
     * @param urlWithParams 带参数的请求路径
     * @param map 返回数据
     */
    private static void tryBackupHost( String urlWithParams, HashMap map )
    {

        // Finds the first backup host contained in the URL and picks the entry after it. Example
        // with hosts [A, B, C]: a URL containing A yields B; a URL containing C, or none of them,
        // leaves newHost null and produces the 404 result.
        String[] hostArr = BConstant.getBackupHosts();
        String oldHost = null;
        String newHost = null;
        if ( hostArr != null && hostArr.length > 0 )
        {// 查找已经切换换到哪个域名
            for ( int i = 0; i < hostArr.length; i++ )
            {
                oldHost = hostArr[i];
                // oldHost ends as the last entry examined, but it is only used when newHost was
                // set, and then it is the host that matched.
                if ( urlWithParams.contains( oldHost ) )
                {
                    if ( ( i + 1 ) >= hostArr.length )
                        break;

                    newHost = hostArr[i + 1];
                    break;
                }
            }
        }
        if ( newHost != null )
        {
            try
            {
                // 替换起始地址
                BConstant.getParameterMap().put( "payCnHost", newHost );
                // The replacement host is whatever BConstant reports after "payCnHost" has been
                // updated, not hostArr[i + 1] itself. If that is the next list entry, each retry
                // moves one step down the list, and the recursion stops at the last entry.
                newHost = BConstant.getPayApiCnHostFromCurrentParams();
                // String.replace rewrites every occurrence of oldHost, including any inside the
                // query string.
                urlWithParams = urlWithParams.replace( oldHost, newHost );
                // 使用备用域名重新请求
                executeNewGet( urlWithParams, map );

                // Returning keeps the retried request's code and result; reaching the lines below
                // means no retry happened or the switch threw.
                return;
            }
            catch ( Exception e )
            {
                // 切换失败时按域名解析异常处理
            }
        }

        // The code is stored as the Integer 404 here, while the other overload stores the String
        // "404".
        map.put( "code", 404 );
        map.put( "result", "域名解析异常" );

    }

    // 备注：此方法暂未使用
    private static HashMap<String, Object> tryBackupHost( Context context, String url, HashMap parmMap )
    {

        // hostFlag is the index after the matched host, or 0 when the URL contains no listed host,
        // so in that case the first entry is tried. A null host list throws here uncaught.
        String[] hostArr = BConstant.getBackupHosts();
        String host = null;
        int hostFlag = 0;
        for ( int i = 0; i < hostArr.length; i++ )
        {
            host = hostArr[i];
            if ( url.contains( host ) )
            {
                hostFlag = i + 1;
                break;
            }
        }
        HashMap<String, Object> backupResult;
        // Example with [A, B]: a URL containing A gives hostFlag 1, and requestNewGet is called
        // with the host string "B" as the whole URL; a URL containing B gives hostFlag 2 and the
        // 404 result.
        if ( hostArr.length > hostFlag )
        {
            backupResult = requestNewGet( context, hostArr[hostFlag], parmMap );
        }
        else
        {
            backupResult = new HashMap<String, Object>();
            backupResult.put( "code", "404" );
            backupResult.put( "result", "域名解析异常" );
        }
        return backupResult;

    }

    /**
     * Signs the map with "t" and "sig", then appends every entry, "t" and "sig" included, to the
     * query with URL-encoded values. A null parmMap throws at the first put and ends in the
     * generic catch.
     */
    public static HashMap<String, Object> requestOrGet( Context context, String url, HashMap parmMap )
    {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put( "code", 0 );
        map.put( "result", "fail" );
        if ( TextUtils.isEmpty( url ) )
        {
            map.put( "result", "参数url为空" );
            return map;
        }
        int code;
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        try
        {
            String nowTime = System.currentTimeMillis() + "";

            parmMap.put( "t", nowTime );
            String sign = BUtility.getSig( parmMap );
            parmMap.put( "sig", sign );

            StringBuffer sb = new StringBuffer( url );
            if ( url.indexOf( "?" ) < 0 )
                sb.append( "?" );
            for ( Iterator iter = parmMap.entrySet().iterator(); iter.hasNext(); )
            {
                Map.Entry entry = (Map.Entry) iter.next();
                sb.append( entry.getKey().toString() );
                sb.append( "=" );
                try
                {
                    // Values are cast to String, so a non-String value throws ClassCastException.
                    // A null value makes encode throw, and the same call in the catch below throws
                    // again, so either case ends the whole request in the outer catch.
                    sb.append( URLEncoder.encode( (String) entry.getValue(), "utf-8" ) );
                    sb.append( "&" );
                }
                catch ( Exception e )
                {
                    e.printStackTrace();
                    sb.append( URLEncoder.encode( (String) entry.getValue(), "utf-8" ) );
                    sb.append( "&" );
                }

            }
            // "t" and "sig" are always added, so the buffer always ends with "&" here, and that is
            // the character removed.
            if ( sb.length() > 0 )
                sb = sb.deleteCharAt( sb.length() - 1 );

            // 输出请求url
            BDebug.d( "requestNewGet", "requestOrGet url=" + sb.toString() );

            URL connectUrl = new URL( sb.toString() );
            // Only "sig" is taken out of the caller's map; the added "t" remains.
            if ( parmMap.containsKey( "sig" ) )
            {
                parmMap.remove( "sig" );
            }

            conn = (HttpURLConnection) connectUrl.openConnection();
            if ( android.os.Build.VERSION.SDK_INT < 13 )
            {
                conn.setDoOutput( true ); // 使用 URL 连接进行输出,如果进行输出，请使用 true
            }
            conn.setDoInput( true ); // 使用 URL 连接进行输入，true
            conn.setConnectTimeout( BConstant.TIME_OUT ); // 毫秒
            conn.setRequestMethod( "GET" );
            conn.connect();

            code = conn.getResponseCode();
            reader = new BufferedReader( new InputStreamReader( conn.getInputStream() ) );
            StringBuilder stringBuilder = new StringBuilder();
            String lineStr;
            while ( ( lineStr = reader.readLine() ) != null )
            {
                stringBuilder.append( lineStr );
            }
            map.put( "code", Integer.valueOf( code ) );
            map.put( "result", stringBuilder.toString() );
            BDebug.d( "requestNewGet", "requestOrGet code=" + code + " ,result=" + stringBuilder.toString() );
        }
        catch ( SocketTimeoutException e )
        {
            map.put( "code", Integer.valueOf( 408 ) );
            map.put( "result", "请求超时，请重试" );
            e.printStackTrace();

        }
        catch ( Exception e )
        {
            map.put( "result", "出现异常" );
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if ( conn != null )
                {
                    conn.disconnect();
                }
                if ( reader != null )
                {
                    reader.close();
                }
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
        }

        return map;
    }

    /**
     * A null parmMap sends the URL unchanged, without adding "?". A null value becomes an empty
     * value: {a:"1", b:null} yields "url?a=1&b=" in the HashMap's iteration order.
     */
    public static HashMap<String, Object> requestGet( Context context, String url, HashMap parmMap )
    {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put( "code", 0 );
        map.put( "result", "fail" );
        if ( TextUtils.isEmpty( url ) )
        {
            map.put( "result", "参数url为空" );
            return map;
        }
        int code;
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        try
        {
            StringBuffer sb = new StringBuffer( url );
            // Unlike requestOrGet, this method does not change the caller's map; encoded values go
            // only into the buffer.
            if ( parmMap != null )
            {
                if ( url.indexOf( "?" ) < 0 )
                    sb.append( "?" );
                Iterator iter = parmMap.entrySet().iterator();
                while ( iter.hasNext() )
                {
                    Map.Entry entry = (Map.Entry) iter.next();
                    sb.append( (String) entry.getKey() );
                    sb.append( "=" );
                    try
                    {
                        Object valueObj = entry.getValue();
                        if ( valueObj != null )
                        {
                            sb.append( URLEncoder.encode( valueObj.toString(), "utf-8" ) );

                        }
                        else
                        {
                            sb.append( "" );
                        }
                        sb.append( "&" );
                    }
                    catch ( Exception e )
                    {
                        e.printStackTrace();
                        Object valueObj = entry.getValue();
                        if ( valueObj != null )
                        {
                            sb.append( URLEncoder.encode( valueObj.toString(), "utf-8" ) );

                        }
                        else
                        {
                            sb.append( "" );
                        }
                        sb.append( "&" );
                    }

                }
                if ( sb.length() > 0 )
                    sb = sb.deleteCharAt( sb.length() - 1 );
            }

            // 输出请求url
            BDebug.d( "requestNewGet", "requestGet url=" + sb.toString() );
            BUtility.saveTestLog( sb.toString() );

            URL connectUrl = new URL( sb.toString() );

            conn = (HttpURLConnection) connectUrl.openConnection();
            if ( android.os.Build.VERSION.SDK_INT < 13 )
            {
                conn.setDoOutput( true ); // 使用 URL 连接进行输出,如果进行输出，请使用 true
            }
            conn.setDoInput( true ); // 使用 URL 连接进行输入，true
            conn.setConnectTimeout( BConstant.TIME_OUT ); // 毫秒
            conn.setRequestMethod( "GET" );
            conn.connect();

            code = conn.getResponseCode();
            reader = new BufferedReader( new InputStreamReader( conn.getInputStream() ) );
            StringBuilder stringBuilder = new StringBuilder();
            String lineStr;
            while ( ( lineStr = reader.readLine() ) != null )
            {
                stringBuilder.append( lineStr );
            }
            map.put( "code", Integer.valueOf( code ) );
            map.put( "result", stringBuilder.toString() );
            BDebug.d( "requestNewGet", "requestGet code=" + code + " ,result=" + stringBuilder.toString() );
        }
        catch ( SocketTimeoutException e )
        {
            // Unlike requestYiDongGet and executeNewGet, a timeout here leaves "code" at 0 instead
            // of 408.
            map.put( "result", "请求超时，请重试" );
            e.printStackTrace();

        }
        catch ( Exception e )
        {
            map.put( "result", "出现异常" );
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if ( conn != null )
                {
                    conn.disconnect();
                }
                if ( reader != null )
                {
                    reader.close();
                }
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
        }

        return map;
    }

    /**
     * Sends parm as a form-style body. A null parm throws inside outputDataForBody and is reported
     * as "出现异常"; a timeout leaves "code" at 0.
     */
    public static HashMap<String, Object> requestPost( Context context, String url, HashMap<String, String> parm )
    {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put( "code", 0 );
        map.put( "result", "fail" );
        if ( TextUtils.isEmpty( url ) )
        {
            map.put( "result", "参数url为空" );
            return map;
        }
        int code;
        HttpURLConnection conn = null;
        BufferedReader reader = null;

        try
        {
            // 输出请求url
            BDebug.d( "requestNewGet", "requestPost url=" + url );

            URL connectUrl = new URL( url );

            conn = (HttpURLConnection) connectUrl.openConnection();
            conn.setDoOutput( true ); // 使用 URL 连接进行输出,如果进行输出，请使用 true
            conn.setDoInput( true ); // 使用 URL 连接进行输入，true
            conn.setConnectTimeout( BConstant.TIME_OUT ); // 毫秒
            conn.setRequestMethod( "POST" );

            // Content-Length is the byte count of the encoded body, so it matches exactly what is
            // written below.
            byte[] bytes = outputDataForBody( parm );
            conn.setRequestProperty( "Content-Length", String.valueOf( bytes.length ) );
            // DataOutputStream 写数据到这个流的基本类型
            DataOutputStream dataOutputStream = new DataOutputStream( conn.getOutputStream() );
            // 将参数输出到链接
            dataOutputStream.write( bytes, 0, bytes.length );
            dataOutputStream.flush();
            dataOutputStream.close();

            // getOutputStream has already opened the connection, and connect on an open
            // HttpURLConnection is ignored, so this call changes nothing.
            conn.connect();

            code = conn.getResponseCode();
            reader = new BufferedReader( new InputStreamReader( conn.getInputStream() ) );
            StringBuilder stringBuilder = new StringBuilder();
            String lineStr;
            while ( ( lineStr = reader.readLine() ) != null )
            {
                stringBuilder.append( lineStr );
            }
            map.put( "code", Integer.valueOf( code ) );
            map.put( "result", stringBuilder.toString() );
            BDebug.d( "requestNewGet", "requestPost code=" + code + " ,result=" + stringBuilder.toString() );
        }
        catch ( SocketTimeoutException e )
        {
            map.put( "result", "请求超时，请重试" );
            e.printStackTrace();

        }
        catch ( Exception e )
        {
            map.put( "result", "出现异常" );
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if ( conn != null )
                {
                    conn.disconnect();
                }
                if ( reader != null )
                {
                    reader.close();
                }
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
        }

        return map;
    }

    /**
     * Sends "mycardcode" and "mycardpwd" only in the POST body and every other entry as URL query
     * parameters, using the same encoding rules as requestGet.
     */
    public static HashMap<String, Object> requestmyCardPost( Context context, String url, HashMap<String, String> parm )
    {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put( "code", 0 );
        map.put( "result", "fail" );
        if ( TextUtils.isEmpty( url ) )
        {
            map.put( "result", "参数url为空" );
            return map;
        }
        int code;
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        // Both card keys must be present with non-null values: a missing key makes remove return
        // null, and toString then throws outside the try, so the exception reaches the caller. The
        // removals also take both keys out of the caller's map.
        String mycardcode = parm.remove( "mycardcode" ).toString();
        String mycardpwd = parm.remove( "mycardpwd" ).toString();
        try
        {
            StringBuffer sb = new StringBuffer( url );
            if ( parm != null )
            {
                if ( url.indexOf( "?" ) < 0 )
                    sb.append( "?" );
                Iterator<Map.Entry<String, String>> iter = parm.entrySet().iterator();
                while ( iter.hasNext() )
                {
                    Map.Entry<String, String> entry = iter.next();
                    sb.append( entry.getKey() );
                    sb.append( "=" );
                    try
                    {
                        Object valueObj = entry.getValue();
                        if ( valueObj != null )
                        {
                            sb.append( URLEncoder.encode( valueObj.toString(), "utf-8" ) );

                        }
                        else
                        {
                            sb.append( "" );
                        }
                        sb.append( "&" );
                    }
                    catch ( Exception e )
                    {
                        e.printStackTrace();
                        Object valueObj = entry.getValue();
                        if ( valueObj != null )
                        {
                            sb.append( URLEncoder.encode( valueObj.toString(), "utf-8" ) );

                        }
                        else
                        {
                            sb.append( "" );
                        }
                        sb.append( "&" );
                    }

                }
                if ( sb.length() > 0 )
                    sb = sb.deleteCharAt( sb.length() - 1 );
            }

            // 输出请求url
            BDebug.d( "requestNewGet", "requestYiDongGet url=" + sb.toString() );
            BUtility.saveTestLog( sb.toString() );

            URL connectUrl = new URL( sb.toString() );

            conn = (HttpURLConnection) connectUrl.openConnection();
            conn.setDoOutput( true ); // 使用 URL 连接进行输出,如果进行输出，请使用 true
            conn.setDoInput( true ); // 使用 URL 连接进行输入，true
            conn.setConnectTimeout( BConstant.TIME_OUT ); // 毫秒
            conn.setRequestMethod( "POST" );

            // The body is built from a fresh map holding just the two card fields, so the query
            // and the body never share an entry.
            HashMap<String, String> cardParams = new HashMap<String, String>();
            cardParams.put( "mycardcode", mycardcode );
            cardParams.put( "mycardpwd", mycardpwd );
            byte[] bytes = outputDataForBody( cardParams );
            conn.setRequestProperty( "Content-Length", String.valueOf( bytes.length ) );
            // DataOutputStream 写数据到这个流的基本类型
            DataOutputStream dataOutputStream = new DataOutputStream( conn.getOutputStream() );
            // 将参数输出到链接
            dataOutputStream.write( bytes, 0, bytes.length );
            dataOutputStream.flush();
            dataOutputStream.close();

            conn.connect();

            code = conn.getResponseCode();
            reader = new BufferedReader( new InputStreamReader( conn.getInputStream() ) );
            StringBuilder stringBuilder = new StringBuilder();
            String lineStr;
            while ( ( lineStr = reader.readLine() ) != null )
            {
                stringBuilder.append( lineStr );
            }
            map.put( "code", Integer.valueOf( code ) );
            map.put( "result", stringBuilder.toString() );
            BDebug.d( "requestNewGet", "requestYiDongGet code=" + code + " ,result=" + stringBuilder.toString() );
        }
        catch ( SocketTimeoutException e )
        {
            map.put( "result", "请求超时，请重试" );
            e.printStackTrace();

        }
        catch ( Exception e )
        {
            map.put( "result", "出现异常" );
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if ( conn != null )
                {
                    conn.disconnect();
                }
                if ( reader != null )
                {
                    reader.close();
                }
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
        }

        return map;
    }

    /**
     * Joins entries as key=value pairs separated by "&". Keys are appended as they are, non-null
     * values are URL-encoded as UTF-8 and null values become empty. Example: {a:"1 2"} gives
     * "a=1+2"; an empty map gives a zero-length body.
     */
    private static byte[] outputDataForBody( Map<String, String> params )
    {

        StringBuffer sb = new StringBuffer();

        Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
        while ( iter.hasNext() )
        {
            Map.Entry<String, String> entry = iter.next();
            sb.append( entry.getKey() );
            sb.append( "=" );
            try
            {
                Object valueObj = entry.getValue();
                if ( valueObj != null )
                {
                    sb.append( URLEncoder.encode( valueObj.toString(), "utf-8" ) );

                }
                else
                {
                    sb.append( "" );
                }
                sb.append( "&" );
            }
            catch ( Exception e )
            {
                e.printStackTrace();
                Object valueObj = entry.getValue();
                if ( valueObj != null )
                {
                    try
                    {
                        sb.append( URLEncoder.encode( valueObj.toString(), "utf-8" ) );
                    }
                    catch ( UnsupportedEncodingException e1 )
                    {
                        e1.printStackTrace();
                    }
                }
                else
                {
                    sb.append( "" );
                }
                sb.append( "&" );

            }

        }
        if ( sb.length() > 0 )
            sb = sb.deleteCharAt( sb.length() - 1 );
        // 请求体可能含卡号密码，只输出长度
        BDebug.d( "outputDataForBody", "length=" + sb.length() );
        // getBytes uses the platform default charset; the encoded values are plain ASCII, so only
        // the raw keys depend on it.
        return sb.toString().getBytes();
    }

    /**
     * Creates a TLS SSLContext and installs its socket factory as the JVM-wide default for
     * HttpsURLConnection.
     */
    private static void handleSslFunc() throws KeyManagementException, NoSuchAlgorithmException
    {
        // Passing null key and trust managers to init makes the context use the installed
        // providers' default managers.
        SSLContext sc = SSLContext.getInstance( "TLS" );

        // 使用系统默认的证书校验
        sc.init( null, null, new SecureRandom() );

        HttpsURLConnection.setDefaultSSLSocketFactory( sc.getSocketFactory() );
    }

}
