package com.lanveria.app.image;

import android.graphics.Bitmap;

import com.lanveria.app.common.OnThreadTask;
import com.lanveria.app.common.ThreadTask;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.php.PHPResult;
import com.lanveria.enginetcp.Game;
import com.lanveria.util.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.TreeMap;

/**
 * 上传头像
 */
public class UploadHeadImage {

	/**
	 * Sends the picture file to url as a multipart POST with mid and token; out.code is 0 when the
	 * server took it, out.json its answer.
	 */
	public static void uploadVisitorIcon(String file, String mid, String token, PHPResult out, String url) {
		HttpURLConnection conn = null;
		// The timestamp makes it unlikely that the boundary occurs inside the file bytes.
		String boundary = "----LanveriaHeadImage" + System.currentTimeMillis();
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// In milliseconds; an upload that passes either timeout reports code -1.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream body = conn.getOutputStream();
			write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"mid\"\r\n\r\n" + mid + "\r\n");
			write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n" + token + "\r\n");
			write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
					+ new File(file).getName() + "\"\r\nContent-Type: image/png\r\n\r\n");
			InputStream in = new FileInputStream(file);
			try {
				// The file is closed even if copying fails; that failure then becomes code -1
				// below.
				copy(in, body);
			} finally {
				in.close();
			}
			// The CRLF ends the file part, and the trailing "--" marks the last boundary.
			write(body, "\r\n--" + boundary + "--\r\n");
			body.close();
			int status = conn.getResponseCode();
			// Error statuses are read from the error stream, which can be null; then json becomes
			// "".
			InputStream answer = status < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream json = new ByteArrayOutputStream();
			if (answer != null) {
				copy(answer, json);
				answer.close();
			}
			out.json = json.toString("UTF-8");
			// Only 200 maps to 0; any other status, 2xx included, counts as failure.
			out.code = status == HttpURLConnection.HTTP_OK ? 0 : status;
		} catch (IOException e) {
			// On failure json keeps its earlier value, which is null for a fresh PHPResult.
			out.code = -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Uploads the picture saved at path (bitmap is that picture; the file is what is sent), then
	 * answers Lua under dicName with Name, Info (the server's answer) and isUploadSuccess.
	 */
	public static void uploadPhoto(final Game game, Bitmap bitmap, final String path, final String mid,
			final String token, final String dicName, final String imageName, final String url) {
		ThreadTask.start(game, "上传图片", true, new OnThreadTask() {
			// One result per upload: it is filled on the background thread and read in
			// onAfterUIRun.
			PHPResult result = new PHPResult();

			@Override
			public void onThreadRun() {
				uploadVisitorIcon(path, mid, token, result, url);
			}

			@Override
			public void onAfterUIRun() {
				TreeMap<String, Object> map = new TreeMap<String, Object>();
				// Name and Info go only with success; a failure sends isUploadSuccess 0 alone.
				if (result.code == 0) {
					map.put("Name", imageName);
					map.put("Info", result.json);
					map.put("isUploadSuccess", 1);
				} else {
					map.put("isUploadSuccess", 0);
				}
				answer(game, dicName, map);
			}

			@Override
			public void onUIBackPressed() {
				TreeMap<String, Object> map = new TreeMap<String, Object>();
				// A cancel answers Lua as a failed upload.
				map.put("isUploadSuccess", 0);
				answer(game, dicName, map);
			}
		});
	}

	private static void answer(Game game, final String dicName, TreeMap<String, Object> map) {
		// The map is serialized here, so the Lua thread gets a finished string.
		final String json = new JsonUtil(map).toString();
		game.runOnLuaThread(new Runnable() {
			public void run() {
				HandlerManager.getHandlerManager().luaCallEvent(dicName, json);
			}
		});
	}

	private static void write(OutputStream out, String text) throws IOException {
		out.write(text.getBytes("UTF-8"));
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		// Copies in 8 KB chunks until end of stream and closes neither stream.
		for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
			out.write(buffer, 0, n);
		}
	}
}
