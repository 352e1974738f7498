package com.lanveria.admobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanveria.admobile.db.AdDataBaseManager;
import com.lanveria.admobile.entity.BasicMessageData;
import com.lanveria.enginetcp.GameCase;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class AdReportsTest extends GameCase {

    private void report(String fields) throws Exception {
        String server = host.server.baseUrl();
        // fields is spliced in as it stands, so it must be valid JSON members with no trailing
        // comma.
        host.set("reportLanveriaAdEvent", "reportLanveriaAdEvent_parm", "{\"server_url\":\"" + server
                + "/ad/report\",\"config_url\":\"" + server + "/ad/config\"," + fields + "}");
        host.call("reportLanveriaAdEvent");
        // The checks after each report rely on this wait letting the send finish.
        host.waitFor(3000);
    }

    /** What the ad server stored, oldest first. */
    private JSONArray stored() throws Exception {
        // No file means the server has stored nothing yet.
        if (!host.server.file("ad-reports.json").exists()) {
            return new JSONArray();
        }
        return new JSONArray(new String(Files.readAllBytes(host.server.file("ad-reports.json").toPath()),
                StandardCharsets.UTF_8));
    }

    private List<BasicMessageData> queue() {
        return AdDataBaseManager.getInstance(host.app).queryReportData();
    }

    private int requests(String prefix) {
        int n = 0;
        // Iterates a copy of the request log, which the server may be appending to meanwhile.
        for (String r : new ArrayList<String>(host.server.requests)) {
            n += r.startsWith(prefix) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void adEventIsSentWithTheServersNameAndRateAndLeavesTheQueue() throws Exception {
        report("\"event_type\":\"event_pay\",\"uid\":\"42\",\"amount\":\"100\",\"unit\":\"INR\",\"pmode\":\"12\",\"gameTime\":\"120\"");

        JSONArray stored = stored();
        assertEquals(1, stored.length());
        JSONObject r = stored.getJSONObject(0);
        // The event_ prefix is gone in what the server stores.
        assertEquals("pay", r.getString("event_type"));
        assertEquals("42", r.getString("uid"));
        assertEquals("100", r.getString("amount"));
        assertEquals("0.012", r.getString("rate"));
        assertEquals("12", r.getString("pmode"));
        assertEquals("120", r.getString("gameTime"));
        assertTrue(r.getString("recordId").length() > 0);
        // A report the server took is removed from the local queue.
        assertEquals(0, queue().size());
    }

    @Test
    public void reportWhileServerIsDownStaysQueuedWithAllItsFieldsAndGoesWithTheNextSend() throws Exception {
        report("\"event_type\":\"event_login\",\"uid\":\"42\"");
        host.server.stop();
        // With the server stopped, this report stays queued with its gameTime.
        report("\"event_type\":\"event_play\",\"uid\":\"42\",\"gameTime\":\"300\"");
        assertEquals(1, stored().length());
        assertEquals(1, queue().size());
        assertEquals("300", queue().get(0).gameTime);

        host.server.start();
        // The next report sends the queued one as well, hence three stored.
        report("\"event_type\":\"event_custom\",\"uid\":\"42\",\"gameTime\":\"420\"");
        JSONArray stored = stored();
        assertEquals(3, stored.length());
        JSONObject later = null;
        for (int i = 0; i < stored.length(); i++) {
            // The order of queued and new reports is not assumed; the play report is found by its
            // type.
            if (stored.getJSONObject(i).getString("event_type").equals("play")) {
                later = stored.getJSONObject(i);
            }
        }
        assertEquals("300", later.getString("gameTime"));
        assertEquals(0, queue().size());
    }

    @Test
    public void reportTheServerRefusesStaysQueued() throws Exception {
        // Without event_type the server refuses the report, and it stays queued with eventType
        // null.
        report("\"uid\":\"42\"");
        report("\"event_type\":\"event_start\",\"uid\":\"42\"");

        assertEquals(1, stored().length());
        assertEquals("start", stored().getJSONObject(0).getString("event_type"));
        assertEquals(1, queue().size());
        assertEquals(null, queue().get(0).eventType);
    }

    @Test
    public void ratesAreFetchedOnceAndAnUnknownUnitGetsZero() throws Exception {
        report("\"event_type\":\"event_pay\",\"amount\":\"5\",\"unit\":\"USD\"");
        report("\"event_type\":\"event_pay\",\"amount\":\"50\",\"unit\":\"THB\"");
        report("\"event_type\":\"event_pay\",\"amount\":\"7\",\"unit\":\"XYZ\"");

        assertEquals(2, requests("POST /ad/rate"));
        JSONArray stored = stored();
        assertEquals("1", stored.getJSONObject(0).getString("rate"));
        assertEquals("0.028", stored.getJSONObject(1).getString("rate"));
        // A unit the server gives no rate for is stored with rate 0.
        assertEquals("0", stored.getJSONObject(2).getString("rate"));
    }

    @Test
    public void facebookLoginAndLogoutAnswerNotSignedIn() throws Exception {
        host.call("facebookLogin");
        assertEquals("{\"login\":0}", host.result("facebookLogin"));
        host.call("facebookLogout");
        assertEquals("{\"login\":0}", host.result("facebookLogout"));
    }

    @Test
    public void getuiTurnOnPushAnswersPushOn() throws Exception {
        host.call("getuiTurnOnPush");
        assertEquals("{\"push\":1}", host.result("getuiTurnOnPush"));
    }
}
