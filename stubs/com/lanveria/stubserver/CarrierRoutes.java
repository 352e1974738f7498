/*
 * Stand-in for the carrier-billing side of com.galmevex.pay, which cannot be had here: the billing
 * server (/thaiCharge/...: SMS short code, DTAC and AIS charges, AIS OTP), the DTAC number lookup
 * (/dtac) and the AIS SOAP gateway (/directcharging/gssoweb). Config.setHost("127.0.0.1:<port>")
 * sends the library's fixed addresses here.
 *
 * Its data are in the server's folder:
 *   carrier.properties   shortcode.<operatorId>.<price>=<short code>  (the host writes them)
 *                        line=<msisdn>  the number of the mobile-data session that reaches it, as
 *                                       the carrier's gateway knows it (the host writes it)
 *                        passkey.<tsId>, otp.<tsId> = <msisdn> <key>  (written here)
 *   carrier-charges.txt  one line per charge made
 *   carrier-sms.txt      the SMS it sent (the OTP), one line each: <msisdn> <text>
 */
package com.lanveria.stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CarrierRoutes {
    public static final String DATA = "carrier.properties";
    public static final String CHARGES = "carrier-charges.txt";
    public static final String SMS = "carrier-sms.txt";

    private static final SecureRandom RANDOM = new SecureRandom();

    public static void install(final StubServer s) {
        s.route("/thaiCharge/", new StubServer.Route() {
            public StubServer.Response handle(StubServer.Request request) throws IOException {
                return billing(s, request.path.substring("/thaiCharge".length()), request.params());
            }
        });
        s.route("/dtac", new StubServer.Route() {
            public StubServer.Response handle(StubServer.Request request) throws IOException {
                String line = load(s).getProperty("line");
                return line == null ? StubServer.Response.text(404, "no mobile data session")
                        : StubServer.Response.text(200, line);
            }
        });
        s.route("/directcharging/gssoweb", new StubServer.Route() {
            public StubServer.Response handle(StubServer.Request request) throws IOException {
                return generatePasskey(s, request.text());
            }
        });
    }

    private static StubServer.Response billing(StubServer s, String path, Map<String, String> p) throws IOException {
        synchronized (CarrierRoutes.class) {
            Properties data = load(s);
            switch (path) {
            case "/sms/smsDestination": {
                String code = data.getProperty("shortcode." + p.get("operatorId") + "." + p.get("price"));
                if (code == null) {
                    return error(400, "no short code for operator " + p.get("operatorId") + " price " + p.get("price"));
                }
                return StubServer.Response.json("{\"msisdn\":\"" + code + "\"}");
            }
            case "/dtacSms/mobileRequestDirect":
                if (!signed(p, "referenceId", "transactionId", "msisdn", "deviceId", "smsId")) {
                    return error(401, "bad signature");
                }
                charge(s, "dtac", p);
                return StubServer.Response.text(200, "true");
            case "/aisNew/mobileRequest3g": {
                if (!signed(p, "msisdn", "tsId", "passKey", "transactionId", "referenceId", "deviceId", "smsId")) {
                    return error(401, "bad signature");
                }
                String key = "passkey." + p.get("tsId");
                if (!(p.get("msisdn") + " " + p.get("passKey")).equals(data.getProperty(key))) {
                    return error(401, "passkey not valid");
                }
                data.remove(key);
                save(s, data);
                charge(s, "ais-dcb", p);
                return StubServer.Response.text(200, "true");
            }
            case "/aisNew/mobileRequestWifiOtp": {
                if (!signed(p, "msisdn", "deviceId")) {
                    return error(401, "bad signature");
                }
                String tsId = "ts" + System.currentTimeMillis() + RANDOM.nextInt(1000);
                String otp = String.format("%04d", RANDOM.nextInt(10000));
                data.setProperty("otp." + tsId, p.get("msisdn") + " " + otp);
                save(s, data);
                append(s, SMS, p.get("msisdn") + " OTP " + otp);
                return StubServer.Response.json("{\"tsId\":\"" + tsId + "\"}");
            }
            case "/aisNew/mobileRequestWifi": {
                if (!signed(p, "msisdn", "tsId", "otpPwd", "referenceId", "transactionId", "deviceId", "smsId")) {
                    return error(401, "bad signature");
                }
                String key = "otp." + p.get("tsId");
                if (!(p.get("msisdn") + " " + p.get("otpPwd")).equals(data.getProperty(key))) {
                    return error(401, "wrong OTP");
                }
                data.remove(key);
                save(s, data);
                charge(s, "ais-wifi", p);
                return StubServer.Response.text(200, "true");
            }
            default:
                return StubServer.Response.text(404, "no such endpoint");
            }
        }
    }

    /** Sets one value of carrier.properties (null removes it), as the host's setup does. */
    public static void put(StubServer s, String key, String value) throws IOException {
        synchronized (CarrierRoutes.class) {
            Properties data = load(s);
            if (value == null) {
                data.remove(key);
            } else {
                data.setProperty(key, value);
            }
            save(s, data);
        }
    }

    /** generatePasskey of the AIS SOAP gateway: a one-time pass key for the data session's number. */
    private static StubServer.Response generatePasskey(StubServer s, String envelope) throws IOException {
        Matcher m = Pattern.compile("<transactionID>([^<]*)</transactionID>").matcher(envelope);
        String tsId = m.find() ? m.group(1) : "";
        StringBuilder result = new StringBuilder();
        synchronized (CarrierRoutes.class) {
            Properties data = load(s);
            String line = data.getProperty("line");
            if (!envelope.contains("<service>DirectCharging</service>") || tsId.isEmpty()) {
                result.append("<code>40000</code><description>bad request</description><isSuccess>false</isSuccess>");
            } else if (line == null) {
                result.append("<code>40401</code><description>no mobile data session</description><isSuccess>false</isSuccess>");
            } else {
                String passKey = Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
                data.setProperty("passkey." + tsId, line + " " + passKey);
                save(s, data);
                result.append("<code>20000</code><description>Success</description><isSuccess>true</isSuccess>")
                        .append("<orderRef>").append(line).append("</orderRef>")
                        .append("<transactionID>").append(tsId).append("</transactionID>")
                        .append("<passKey>").append(passKey).append("</passKey>");
            }
        }
        String xml = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<ns2:generatePasskeyResponse xmlns:ns2=\"http://ws.sso.gsso/\"><return>" + result
                + "</return></ns2:generatePasskeyResponse></soap:Body></soap:Envelope>";
        return new StubServer.Response(200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    /** The client signs md5 of the values in this order, each followed by '|'. */
    private static boolean signed(Map<String, String> p, String... names) {
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            sb.append(p.get(name)).append('|');
        }
        return md5(sb.toString()).equals(p.get("encrypt"));
    }

    private static void charge(StubServer s, String kind, Map<String, String> p) throws IOException {
        append(s, CHARGES, kind + " msisdn=" + p.get("msisdn") + " referenceId=" + p.get("referenceId")
                + " transactionId=" + p.get("transactionId") + " smsId=" + p.get("smsId"));
    }

    private static StubServer.Response error(int code, String message) {
        return StubServer.Response.json("{\"error\":{\"code\":" + code + ",\"message\":\"" + message + "\"}}");
    }

    private static Properties load(StubServer s) throws IOException {
        Properties data = new Properties();
        File file = s.file(DATA);
        if (file.isFile()) {
            InputStream in = new FileInputStream(file);
            try {
                data.load(in);
            } finally {
                in.close();
            }
        }
        return data;
    }

    private static void save(StubServer s, Properties data) throws IOException {
        OutputStream out = new FileOutputStream(s.file(DATA));
        try {
            data.store(out, null);
        } finally {
            out.close();
        }
    }

    private static void append(StubServer s, String name, String line) throws IOException {
        Files.write(s.file(name).toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
