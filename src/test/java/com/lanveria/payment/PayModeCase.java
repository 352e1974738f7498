package com.lanveria.payment;

import com.lanveria.enginetcp.GameCase;
import com.lanveria.entity.unipay.UniPayHelper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;

/** A pay-mode test: the shop opened from the start on a SIM, and the pay server's data and requests. */
public abstract class PayModeCase extends GameCase {

    /**
     * Closes the shop after each test, since each test opens its own.
     */
    @After
    public void closeShop() {
        UniPayHelper.onDestroy();
    }

    /** Puts in a SIM of that IMSI, then initUnipay and showUnipayScene as Lua does. */
    protected void openShop(String imsi) throws Exception {
        // The SIM goes in before initUnipay, since the pay modes offered depend on it.
        host.sim(imsi);
        initUnipay();
        host.call("showUnipayScene");
        host.waitFor(2000);
    }

    /** initUnipay as Lua does, with the stand-in server as the pay host and the goods API. */
    protected void initUnipay() throws Exception {
        String server = host.server.baseUrl();
        // isFirstPay "1" is not a first payer. goodsApi takes sid, appid and pmode in that order.
        host.set("initUnipay", "initUnipay_parm", "{\"sid\":\"7\",\"appid\":\"1001\",\"sitemid\":\"u42\",\"mid\":\"42\","
                + "\"isFirstPay\":\"1\",\"gameVersion\":\"1.0\",\"payCnHost\":\"" + server + "/\",\"goodsApi\":\"" + server
                + "/goods?sid=%s&appid=%s&pmode=%s\"}");
        host.call("initUnipay");
        host.waitFor(2000);
    }

    /** The fields (ps) of each request the server got whose target starts with "GET path". */
    protected List<JSONObject> asked(String path) throws Exception {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (String r : host.server.requests) {
            // Matches only GET targets that have ?ps= right after the path. Everything after it is
            // parsed as one JSON object.
            if (r.startsWith("GET " + path + "?ps=")) {
                found.add(new JSONObject(r.substring(("GET " + path + "?ps=").length())));
            }
        }
        return found;
    }

    protected String read(String name) throws Exception {
        return new String(Files.readAllBytes(host.server.file(name).toPath()), StandardCharsets.UTF_8);
    }

    protected void write(String name, String text) throws Exception {
        Files.write(host.server.file(name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
