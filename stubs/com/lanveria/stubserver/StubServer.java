/*
 * Stand-in for the game's servers, which cannot be had here: one small HTTP server on 127.0.0.1
 * that keeps its data in a folder. It serves and stores files under /files/; the other parts add
 * their endpoints with route(). It takes any request target, raw JSON in the query included.
 */
package com.lanveria.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class StubServer {

    public interface Route {
        Response handle(Request request) throws IOException;
    }

    public static class Request {
        public String method;
        public String path;
        public String query = "";
        public final Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        public byte[] body = new byte[0];

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The query's and a form body's fields, decoded. */
        public Map<String, String> params() {
            Map<String, String> map = new LinkedHashMap<String, String>();
            decode(query, map);
            String type = headers.get("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                decode(text(), map);
            }
            return map;
        }

        private static void decode(String s, Map<String, String> map) {
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                } catch (IllegalArgumentException e) {
                    map.put(key, value);
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    public static class Response {
        public final int status;
        public final String type;
        public final byte[] body;

        public Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Response text(int status, String text) {
            return new Response(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Response json(String json) {
            return new Response(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    public final File folder;
    /** "METHOD target" of every request, in order. */
    public final List<String> requests = new ArrayList<String>();
    private final Map<String, Route> routes = new LinkedHashMap<String, Route>();
    private ServerSocket socket;
    private int port;

    public StubServer(File folder) {
        this.folder = folder;
        folder.mkdirs();
        route("/files/", new Route() {
            public Response handle(Request request) throws IOException {
                File file = file(request.path.substring("/files/".length()));
                if (request.method.equals("GET")) {
                    return file.isFile() ? new Response(200, "application/octet-stream", Files.readAllBytes(file.toPath()))
                            : Response.text(404, "no such file");
                }
                Files.write(file.toPath(), request.body);
                return Response.json("{\"name\":\"" + file.getName() + "\",\"size\":" + request.body.length + "}");
            }
        });
    }

    /** Copies into the server's folder each file of dir that it does not hold yet (the data it starts with). */
    public void seed(File dir) throws IOException {
        for (File f : dir.listFiles()) {
            if (!file(f.getName()).exists()) {
                Files.copy(f.toPath(), file(f.getName()).toPath());
            }
        }
    }

    /** A file of the server's folder; names never leave it. */
    public File file(String name) {
        return new File(folder, new File(name).getName());
    }

    /** The text of a file of the server's folder. */
    public String readText(String name) throws IOException {
        return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8);
    }

    public void writeText(String name, String text) throws IOException {
        Files.write(file(name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Requests whose path starts with prefix go to route; the longest prefix wins. */
    public synchronized void route(String prefix, Route route) {
        routes.put(prefix, route);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    /** Starts listening, on the port it had before when it is started again. */
    public synchronized void start() throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        port = socket.getLocalPort();
        final ServerSocket listening = socket;
        Thread accept = new Thread("stub-server") {
            public void run() {
                while (!listening.isClosed()) {
                    try {
                        final Socket client = listening.accept();
                        new Thread("stub-server-client") {
                            public void run() {
                                serve(client);
                            }
                        }.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        };
        accept.setDaemon(true);
        accept.start();
    }

    public synchronized void stop() throws IOException {
        if (socket != null) {
            socket.close();
        }
    }

    private void serve(Socket client) {
        try {
            InputStream in = client.getInputStream();
            Request request = new Request();
            String[] first = line(in).split(" ");
            request.method = first[0];
            String target = first[1];
            int q = target.indexOf('?');
            request.path = q < 0 ? target : target.substring(0, q);
            request.query = q < 0 ? "" : target.substring(q + 1);
            for (String header = line(in); !header.isEmpty(); header = line(in)) {
                int colon = header.indexOf(':');
                request.headers.put(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
            }
            if ("chunked".equalsIgnoreCase(request.headers.get("Transfer-Encoding"))) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                for (int size = Integer.parseInt(line(in).split(";")[0].trim(), 16); size > 0;
                        size = Integer.parseInt(line(in).split(";")[0].trim(), 16)) {
                    body.write(read(in, size));
                    line(in);
                }
                request.body = body.toByteArray();
            } else if (request.headers.containsKey("Content-Length")) {
                request.body = read(in, Integer.parseInt(request.headers.get("Content-Length")));
            }
            synchronized (this) {
                requests.add(request.method + " " + target);
            }
            System.out.println("server " + request.method + " " + target
                    + (request.body.length > 0 && request.body.length < 300 && !request.text().matches("(?s).*[\\x00-\\x08].*")
                            ? " " + request.text() : ""));
            Response response;
            try {
                response = routeFor(request.path).handle(request);
            } catch (RuntimeException e) {
                response = Response.text(500, String.valueOf(e));
            }
            OutputStream out = client.getOutputStream();
            out.write(("HTTP/1.1 " + response.status + " X\r\nContent-Type: " + response.type + "\r\nContent-Length: "
                    + response.body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(response.body);
            out.flush();
        } catch (IOException | RuntimeException e) {
            System.out.println("server error " + e);
        } finally {
            try {
                client.close();
            } catch (IOException e) {
            }
        }
    }

    private synchronized Route routeFor(String path) {
        Route best = null;
        int length = -1;
        for (Map.Entry<String, Route> entry : routes.entrySet()) {
            if (path.startsWith(entry.getKey()) && entry.getKey().length() > length) {
                best = entry.getValue();
                length = entry.getKey().length();
            }
        }
        if (best == null) {
            return new Route() {
                public Response handle(Request request) {
                    return Response.text(404, "no such endpoint");
                }
            };
        }
        return best;
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c == -1) {
                throw new IOException("connection closed");
            }
            if (c != '\r') {
                out.write(c);
            }
        }
        return out.toString("UTF-8");
    }

    private static byte[] read(InputStream in, int size) throws IOException {
        byte[] data = new byte[size];
        for (int got = 0; got < size;) {
            int n = in.read(data, got, size - got);
            if (n < 0) {
                throw new IOException("connection closed");
            }
            got += n;
        }
        return data;
    }
}
