/*
 * Stand-in for the Funzay server, on loopback. POST /v2/init checks the form's "consumerKey"
 * against the key the server was started with, and its "sig": HMAC-SHA1, with the consumer secret
 * it was started with, of the other fields sorted by name as name=value joined by '&', in
 * lower-case hex. A good one answers {"fzudid": ...}, the id sent or a new one; another key or a
 * bad or missing signature answers 403. GET /v2/center is the Funzay page the overlay shows: its
 * buttons post a reward, an offer shown or hidden and an unread count through the app's bridge.
 */
package host;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class FunzayServer {
    /** The fields (sig left out) of each login it accepted, with the id it answered under "answer". */
    public final List<Map<String, String>> logins = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public volatile int refused;
    private static final String PAGE = "<!DOCTYPE html><html><head><title>Funzay</title><script>"
            + "function post(name, value) { FzBridge.postMessage(name, JSON.stringify(value)); }</script></head>"
            + "<body style=\"background:#123;color:#fff\"><h1>Funzay</h1>"
            + "<button onclick=\"post('fz_userReward', ['gold', 5])\">Reward: 5 gold</button>"
            + "<button onclick=\"post('fz_offerShow', [])\">Show offer</button>"
            + "<button onclick=\"post('fz_offerHide', [])\">Hide offer</button>"
            + "<button onclick=\"post('fz_setUnreadAmount', [2])\">2 unread</button></body></html>";
    private final String key;
    private final String secret;
    private final HttpServer server;

    public FunzayServer(String consumerKey, String consumerSecret) throws IOException {
        key = consumerKey;
        secret = consumerSecret;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v2/init", this::init);
        server.createContext("/v2/center", exchange -> answer(exchange, 200, "text/html", PAGE));
        server.start();
    }

    /** What the game passes as its domain server. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void init(HttpExchange exchange) throws IOException {
        Map<String, String> form = new TreeMap<String, String>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String field : body.split("&")) {
            int eq = field.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(field.substring(0, eq), "UTF-8"), URLDecoder.decode(field.substring(eq + 1), "UTF-8"));
        }
        String sig = form.remove("sig");
        int code = 403;
        String answer = "{\"error\":\"bad signature\"}";
        if ("POST".equals(exchange.getRequestMethod()) && key.equals(form.get("consumerKey")) && sig != null && sig.equals(sign(form))) {
            String fzudid = form.containsKey("fzudid") ? form.get("fzudid") : UUID.randomUUID().toString();
            form.put("answer", fzudid);
            logins.add(form);
            code = 200;
            answer = "{\"fzudid\":" + JSONObject.quote(fzudid) + "}";
        } else {
            refused++;
        }
        Log.i("FunzayServer", "init " + form + ": " + code);
        answer(exchange, code, "application/json", answer);
    }

    private static void answer(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private String sign(Map<String, String> sortedFields) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : sortedFields.entrySet()) {
            if (text.length() > 0) text.append('&');
            text.append(e.getKey()).append('=').append(e.getValue());
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
