/*
 * Stand-in for the ad server (it cannot be had here), as routes of the one StubServer. Its data
 * are files in the server's folder, seeded from stubs/com/lanveria/stubserver/ad/: ad-config.json
 * (what GET /ad/config hands out: the event names, the report switch, get_payrate; a rate URL
 * starting with "/" is on this server) and ad-rates.json (unit to rate, for POST /ad/rate);
 * ad-reports.json is written as reports come (POST /ad/report), one per recordId.
 */
package com.lanveria.stubserver;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdRoutes {
    public static final File SEED = new File("stubs/com/lanveria/stubserver/ad");

    public static void install(final StubServer server) throws IOException {
        server.seed(SEED);
        final AdRoutes ad = new AdRoutes(server);
        server.route("/ad/config", ad::config);
        server.route("/ad/rate", ad::rate);
        server.route("/ad/report", ad::report);
    }

    private final StubServer server;

    private AdRoutes(StubServer server) {
        this.server = server;
    }

    synchronized StubServer.Response config(StubServer.Request request) throws IOException {
        try {
            JSONObject config = new JSONObject(server.readText("ad-config.json"));
            String rateUrl = config.optString("get_payrate");
            if (rateUrl.startsWith("/")) {
                config.put("get_payrate", "http://" + request.headers.get("Host") + rateUrl);
            }
            return StubServer.Response.json(config.toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** The rate of the unit asked for, with every rate kept; code "1111" for a unit it has none of. */
    synchronized StubServer.Response rate(StubServer.Request request) throws IOException {
        try {
            JSONObject rates = new JSONObject(server.readText("ad-rates.json"));
            String unit = request.params().get("unit");
            JSONArray data = new JSONArray();
            for (Iterator<String> keys = rates.keys(); keys.hasNext();) {
                String key = keys.next();
                data.put(new JSONObject().put("unit", key).put("rate", rates.getString(key)));
            }
            JSONObject answer = new JSONObject().put("data", data);
            if (unit != null && rates.has(unit)) {
                answer.put("code", "0000").put("rate", rates.getString(unit));
            } else {
                answer.put("code", "1111");
            }
            return StubServer.Response.json(answer.toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Stores a report that has a recordId and an event_type (400 otherwise); the same recordId again replaces it. */
    synchronized StubServer.Response report(StubServer.Request request) throws IOException {
        try {
            Map<String, String> fields = request.params();
            if (isEmpty(fields.get("recordId")) || isEmpty(fields.get("event_type"))) {
                return StubServer.Response.text(400, "recordId and event_type are needed");
            }
            JSONArray kept = server.file("ad-reports.json").exists() ? new JSONArray(server.readText("ad-reports.json")) : new JSONArray();
            JSONArray reports = new JSONArray();
            for (int i = 0; i < kept.length(); i++) {
                if (!fields.get("recordId").equals(kept.getJSONObject(i).optString("recordId"))) {
                    reports.put(kept.getJSONObject(i));
                }
            }
            reports.put(new JSONObject(fields));
            server.writeText("ad-reports.json", reports.toString());
            System.out.println("ad server stored " + fields.get("event_type") + " uid=" + fields.get("uid") + " amount="
                    + fields.get("amount") + " rate=" + fields.get("rate") + " gameTime=" + fields.get("gameTime")
                    + " (" + reports.length() + " stored)");
            return StubServer.Response.json(new JSONObject().put("code", 1).put("stored", reports.length()).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
