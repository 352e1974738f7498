/*
 * Stand-in for the pay server and the goods API (they cannot be had here), as routes of the one
 * StubServer. Its data are files in the server's folder, seeded from stubs/com/lanveria/stubserver/pay/:
 * channels.json (the pay configuration appv2/channels hands out; channels-<mcc>.json that of a
 * country), goods.json (every pay mode's goods), limits.json (orders a player may make per SMS pay
 * mode), smspay.json (each SMS pay mode's data an order carries); orders.json and behavior.json
 * are written as requests come. BHttpRequest sends its fields as one JSON object in the query
 * (?ps={...}, each value URL-encoded); plain query fields are taken too.
 */
package com.lanveria.stubserver;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayRoutes {
    public static final File SEED = new File("stubs/com/lanveria/stubserver/pay");

    public static void install(final StubServer server) throws IOException {
        server.seed(SEED);
        final PayRoutes pay = new PayRoutes(server);
        server.route("/appv2/channels", pay::channels);
        server.route("/goods", pay::goods);
        server.route("/payment/create", pay::create);
        server.route("/behavior/pay", pay::behavior);
        server.route("/pmodepayment/limit", pay::limit);
    }

    private final StubServer server;

    private PayRoutes(StubServer server) {
        this.server = server;
    }

    /**
     * The pay configuration for a game that names its sid and appid: that of the SIM's country
     * (channels-<mcc>.json) where the server keeps one, else channels.json.
     */
    synchronized StubServer.Response channels(StubServer.Request request) throws IOException {
        JSONObject ps = ps(request);
        if (ps.optString("sid").isEmpty() || ps.optString("appid").isEmpty()) {
            return reply(400, "sid and appid are needed");
        }
        String mcc = ps.optString("mccmnc");
        String country = "channels-" + mcc.substring(0, Math.min(3, mcc.length())) + ".json";
        return reply(200, readObject(server.file(country).exists() ? country : "channels.json"));
    }

    /** The goods of one pay mode: GET /goods?sid=..&appid=..&pmode=.. gives a JSON array. */
    synchronized StubServer.Response goods(StubServer.Request request) throws IOException {
        Map<String, String> q = request.params();
        if (isEmpty(q.get("sid")) || isEmpty(q.get("appid")) || isEmpty(q.get("pmode"))) {
            return StubServer.Response.text(400, "sid, appid and pmode are needed");
        }
        JSONArray all = readArray("goods.json");
        JSONArray list = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (q.get("pmode").equals(all.optJSONObject(i).optString("pmode"))) {
                list.put(all.optJSONObject(i));
            }
        }
        return StubServer.Response.json(list.toString());
    }

    /** A new order for the goods asked for; ORDER is its id, PAYCONFID the goods' store item. */
    synchronized StubServer.Response create(StubServer.Request request) throws IOException {
        JSONObject ps = ps(request);
        String missing = missing(ps, "sid", "appid", "pmode", "amt");
        if (missing != null) {
            return reply(400, missing + " is needed");
        }
        return reply(200, order(ps, new JSONObject()));
    }

    /** Keeps the pay statistics it is sent. */
    synchronized StubServer.Response behavior(StubServer.Request request) throws IOException {
        JSONArray kept = server.file("behavior.json").exists() ? readArray("behavior.json") : new JSONArray();
        kept.put(ps(request));
        server.writeText("behavior.json", kept.toString());
        return reply(200, object("saved", kept.length()));
    }

    /**
     * An SMS pay order, unless the player has made as many orders with that pay mode as
     * limits.json allows: then flag "101" and no order. The order carries the pay mode's SMS data
     * from smspay.json ("{order}" in a value becomes the order's id).
     */
    synchronized StubServer.Response limit(StubServer.Request request) throws IOException {
        JSONObject ps = ps(request);
        String missing = missing(ps, "sid", "appid", "pmode");
        if (missing != null) {
            return reply(400, missing + " is needed");
        }
        int limit = readObject("limits.json").optInt(ps.optString("pmode"), -1);
        int made = 0;
        JSONArray orders = orders();
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.optJSONObject(i);
            if (o.optString("sid").equals(ps.optString("sid")) && o.optString("pmode").equals(ps.optString("pmode"))) {
                made++;
            }
        }
        if (limit >= 0 && made >= limit) {
            return reply(200, object("flag", "101"));
        }
        JSONObject result = order(ps, object("flag", "1"));
        JSONObject sms = readObject("smspay.json").optJSONObject(ps.optString("pmode"));
        try {
            for (Iterator<String> keys = sms == null ? new JSONObject().keys() : sms.keys(); keys.hasNext();) {
                String key = keys.next();
                result.put(key, sms.getString(key).replace("{order}", result.getString("ORDER")));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return reply(200, result);
    }

    /** Stores a new order made from the request's fields and puts its id (and store item) in result. */
    private JSONObject order(JSONObject ps, JSONObject result) throws IOException {
        JSONArray orders = orders();
        String id = String.valueOf(100001 + orders.length());
        try {
            JSONObject order = new JSONObject(ps.toString());
            order.put("order", id);
            orders.put(order);
            server.writeText("orders.json", orders.toString());
            result.put("ORDER", id);
            JSONArray goods = readArray("goods.json");
            for (int i = 0; i < goods.length(); i++) {
                JSONObject g = goods.optJSONObject(i);
                if (g.optString("id").equals(ps.optString("productId")) && g.optString("pmode").equals(ps.optString("pmode"))) {
                    result.put("PAYCONFID", g.optString("payconfid"));
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return result;
    }

    private JSONArray orders() throws IOException {
        return server.file("orders.json").exists() ? readArray("orders.json") : new JSONArray();
    }

    /** The request's fields: the ps object with its values decoded, else the plain query fields. */
    static JSONObject ps(StubServer.Request request) throws IOException {
        try {
            for (String pair : request.query.split("&")) {
                if (pair.startsWith("ps=")) {
                    JSONObject ps = new JSONObject(pair.substring(3));
                    for (Iterator<String> keys = ps.keys(); keys.hasNext();) {
                        String key = keys.next();
                        if (ps.get(key) instanceof String) {
                            ps.put(key, URLDecoder.decode(ps.getString(key), "UTF-8"));
                        }
                    }
                    return ps;
                }
            }
            return new JSONObject(request.params());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static StubServer.Response reply(int code, Object result) throws IOException {
        JSONObject body = new JSONObject();
        try {
            body.put("code", code);
            body.put("result", result);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return StubServer.Response.json(body.toString());
    }

    private static JSONObject object(String key, Object value) throws IOException {
        try {
            return new JSONObject().put(key, value);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static String missing(JSONObject ps, String... keys) {
        for (String key : keys) {
            if (isEmpty(ps.optString(key))) {
                return key;
            }
        }
        return null;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private JSONObject readObject(String name) throws IOException {
        try {
            return new JSONObject(server.readText(name));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private JSONArray readArray(String name) throws IOException {
        try {
            return new JSONArray(server.readText(name));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
