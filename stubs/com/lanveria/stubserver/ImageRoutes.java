/*
 * Stand-in for the game server's head-photo upload (the url that Lua hands UploadHeadImage): a
 * multipart POST under /upload/ with mid, token and the picture as file. It keeps the picture in
 * the server's folder as <mid>_<file name>, beside a note of what it stored (<that name>.json),
 * and answers with the note, whose url serves the picture from /files/. It refuses (400) an upload
 * without a mid, a token or a PNG picture.
 */
package com.lanveria.stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageRoutes {
    private static final byte[] PNG = { (byte) 0x89, 'P', 'N', 'G' };

    public static void install(final StubServer server) {
        server.route("/upload/", new StubServer.Route() {
            public StubServer.Response handle(StubServer.Request request) throws IOException {
                Map<String, byte[]> parts = new HashMap<String, byte[]>();
                Map<String, String> fileNames = new HashMap<String, String>();
                parse(request, parts, fileNames);
                String mid = text(parts.get("mid"));
                String token = text(parts.get("token"));
                byte[] picture = parts.get("file");
                String refused = !request.method.equals("POST") ? "not a POST"
                        : mid.isEmpty() ? "no mid"
                        : token.isEmpty() ? "no token"
                        : picture == null || picture.length < PNG.length
                                || !Arrays.equals(Arrays.copyOf(picture, PNG.length), PNG) ? "no PNG picture" : null;
                try {
                    if (refused != null) {
                        return new StubServer.Response(400, "application/json; charset=utf-8",
                                new JSONObject().put("error", refused).toString().getBytes(StandardCharsets.UTF_8));
                    }
                    String name = server.file(mid + "_" + fileNames.get("file")).getName();
                    Files.write(server.file(name).toPath(), picture);
                    String note = new JSONObject().put("mid", mid).put("name", name).put("size", picture.length)
                            .put("url", "http://" + request.headers.get("Host") + "/files/" + name).toString();
                    server.writeText(name + ".json", note);
                    return StubServer.Response.json(note);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    private static String text(byte[] part) {
        return part == null ? "" : new String(part, StandardCharsets.UTF_8).trim();
    }

    /** The parts of a multipart/form-data body by their names, and the file names they carry. */
    private static void parse(StubServer.Request request, Map<String, byte[]> parts, Map<String, String> fileNames) {
        String type = request.headers.get("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return;
        }
        byte[] body = request.body;
        byte[] delimiter = ("--" + type.substring(at + "boundary=".length()).trim()).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headers = start + delimiter.length + 2;
            int content = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headers) + 4;
            int next = indexOf(body, delimiter, content);
            if (content < 4 || next < 0) {
                return;
            }
            String head = new String(body, headers, content - 4 - headers, StandardCharsets.UTF_8);
            String name = value(head, "; name=\"");
            if (name != null) {
                parts.put(name, Arrays.copyOfRange(body, content, next - 2));
                if (value(head, "filename=\"") != null) {
                    fileNames.put(name, value(head, "filename=\""));
                }
            }
            start = next;
        }
    }

    private static String value(String head, String key) {
        int at = head.indexOf(key);
        return at < 0 ? null : head.substring(at + key.length(), head.indexOf('"', at + key.length()));
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return -1;
    }
}
