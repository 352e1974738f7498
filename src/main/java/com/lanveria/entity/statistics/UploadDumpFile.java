package com.lanveria.entity.statistics;

import android.os.AsyncTask;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.made.AppActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Sends a crash dump file to the server: the parameter is {"url":..., "filePath":...}; the file goes
 * as the body of a POST to url, and Lua hears uploadDumpFile with the server's answer, or a
 * failure.
 */
public class UploadDumpFile extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... params) {
        try {
            // params[0] is JSON text. A missing key, a bad URL or an unreadable file throws, and
            // the task answers null.
            JSONObject json = new JSONObject(params[0]);
            File file = new File(json.getString("filePath"));
            HttpURLConnection conn = (HttpURLConnection) new URL(json.getString("url")).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Output and the method are set before any stream is taken from the connection.
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setRequestProperty("X-File-Name", file.getName());
            OutputStream out = conn.getOutputStream();
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The whole file is written and the stream closed before the status is asked for.
            out.close();
            // Any status but 200 counts as a failure, so Lua gets null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream answer = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            while ((n = answer.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            answer.close();
            // The answer is read whole into memory and decoded as UTF-8.
            return body.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(final String result) {
        AppActivity.mActivity.runOnLuaThread(new Runnable() {
            public void run() {
                // result is null on every failure, so Lua tells success from failure by nil.
                HandlerManager.getHandlerManager().luaCallEvent("uploadDumpFile", result);
            }
        });
    }
}
