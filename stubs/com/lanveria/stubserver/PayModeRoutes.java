/*
 * Stand-in for the pay modes' own servers (they cannot be had here), as routes of the one
 * StubServer: MyCard's card-order endpoint (/card_create_order_new.php) and the web cashier's page
 * (/m/index.php). Its data are files in the server's folder, seeded from
 * stubs/com/lanveria/stubserver/paymodes/: mycards.json (the cards MyCard knows, with their
 * password and points; a card used gets its order written in) and cashier.html (the cashier's page).
 */
package com.lanveria.stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayModeRoutes {
    public static final File SEED = new File("stubs/com/lanveria/stubserver/paymodes");

    public static void install(final StubServer server) throws IOException {
        server.seed(SEED);
        server.route("/card_create_order_new.php", new StubServer.Route() {
            public StubServer.Response handle(StubServer.Request request) throws IOException {
                return myCard(server, request);
            }
        });
        server.route("/m/index.php", new StubServer.Route() {
            public StubServer.Response handle(StubServer.Request request) throws IOException {
                return new StubServer.Response(200, "text/html; charset=utf-8",
                        Files.readAllBytes(server.file("cashier.html").toPath()));
            }
        });
    }

    /**
     * Pays an order with a MyCard card (mycardcode, mycardpwd in the form body; the order's
     * fields in the query): RET 1 when the card is known, its password right, it is unused and its
     * points cover amt; the card is then used up. Else RET 0 and why.
     */
    static synchronized StubServer.Response myCard(StubServer server, StubServer.Request request) throws IOException {
        Map<String, String> q = request.params();
        try {
            JSONArray cards = new JSONArray(server.readText("mycards.json"));
            int used = 0;
            JSONObject card = null;
            for (int i = 0; i < cards.length(); i++) {
                JSONObject c = cards.getJSONObject(i);
                used += c.has("order") ? 1 : 0;
                if (c.getString("card").equals(q.get("mycardcode"))) {
                    card = c;
                }
            }
            String refused = null;
            if (card == null || !card.getString("password").equals(q.get("mycardpwd"))) {
                refused = "card number or password wrong";
            } else if (card.has("order")) {
                refused = "card already used";
            } else if (card.getDouble("points") < parse(q.get("amt"))) {
                refused = "card points too few";
            }
            if (refused != null) {
                return StubServer.Response.json(new JSONObject().put("RET", 0).put("MSG", refused).toString());
            }
            String order = String.valueOf(200001 + used);
            card.put("order", order).put("sitemid", q.get("sitemid")).put("productId", q.get("id")).put("amt", q.get("amt"));
            server.writeText("mycards.json", cards.toString());
            return StubServer.Response.json(new JSONObject().put("RET", 1).put("ORDER", order).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static double parse(String amount) {
        try {
            return Double.parseDouble(amount);
        } catch (RuntimeException e) {
            return Double.MAX_VALUE;
        }
    }
}
