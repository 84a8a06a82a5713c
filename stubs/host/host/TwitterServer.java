/*
 * Stand-in for the Twitter API, on loopback (com.sun.net.httpserver), in the form twitter4j 4.0.7
 * speaks: OAuth 1.0a (request token; the authenticate page, which plays the browser and answers a
 * redirect to the app's callback with the verifier; access token, given only for the verifier issued
 * for that request token), users/show.json, statuses/update.json and update_with_media.json. Every
 * call must carry the consumer key and an HMAC-SHA1 signature made with the consumer secret and the
 * token's secret. One account signs in; its access tokens start with its user id and a dash, as
 * Twitter's do. start() points twitter4j at it with twitter4j.* system properties.
 */
package host;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Serves plain HTTP on a loopback port the system picks, not HTTPS at Twitter's host, so twitter4j
 * reaches it only through the twitter4j.* properties that start() sets. Tokens and posted statuses
 * live only in this object's maps and list, and request tokens never expire, unlike Twitter's.
 */
public final class TwitterServer {
    static final String TAG = "TwitterServer";
    public final long userId = 783214L;
    public final String screenName = "mk_captain";
    public final String name = "Captain Mk";
    /** The statuses posted, in order. */
    public final List<Tweet> statuses = Collections.synchronizedList(new ArrayList<Tweet>());
    /** While set, an upload with media waits on it before it is stored and answered. */
    public volatile CountDownLatch holdMedia;

    public static final class Tweet {
        public final long userId;
        public final String text;
        public final byte[] media;

        Tweet(long userId, String text, byte[] media) {
            this.userId = userId;
            this.text = text;
            this.media = media;
        }
    }

    private final String key;
    private final String secret;
    private final HttpServer http;
    /** request token -> {secret, callback, verifier} */
    private final Map<String, String[]> requestTokens = new ConcurrentHashMap<>();
    /** access token -> secret */
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private TwitterServer(String key, String secret) throws IOException {
        this.key = key;
        this.secret = secret;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /** Starts a server for the app with this consumer key and secret, and points twitter4j at it. */
    public static TwitterServer start(String key, String secret) throws IOException {
        TwitterServer s = new TwitterServer(key, secret);
        String b = s.base();
        System.setProperty("twitter4j.restBaseURL", b + "/1.1/");
        System.setProperty("twitter4j.oauth.requestTokenURL", b + "/oauth/request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", b + "/oauth/authorize");
        System.setProperty("twitter4j.oauth.accessTokenURL", b + "/oauth/access_token");
        System.setProperty("twitter4j.oauth.authenticationURL", b + "/oauth/authenticate");
        return s;
    }

    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parse(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            boolean isForm = type != null && type.startsWith("application/x-www-form-urlencoded");
            Map<String, String> form = parse(isForm ? new String(body, StandardCharsets.UTF_8) : null);
            Log.i(TAG, ex.getRequestMethod() + " " + path);
            if (path.equals("/oauth/authenticate") || path.equals("/oauth/authorize")) {
                String[] r = requestTokens.get(String.valueOf(query.get("oauth_token")));
                if (r == null) {
                    send(ex, 401, "Invalid request token.");
                    return;
                }
                // A fresh verifier is issued at once and the client is redirected to its callback,
                // with none of the sign-in or approval page Twitter shows. Each visit replaces the
                // verifier from the previous one.
                r[2] = newToken();
                ex.getResponseHeaders().set("Location",
                        r[1] + "?oauth_token=" + query.get("oauth_token") + "&oauth_verifier=" + r[2]);
                send(ex, 302, "");
                return;
            }
            Map<String, String> oauth = oauthHeader(ex.getRequestHeaders().getFirst("Authorization"));
            String token = oauth.get("oauth_token");
            String[] request = token == null ? null : requestTokens.get(token);
            String tokenSecret = token == null ? "" : request != null ? request[0] : accessTokens.get(token);
            Map<String, String> params = new HashMap<>(query);
            params.putAll(form);
            params.putAll(oauth);
            // Only the consumer key and the HMAC-SHA1 signature are checked. oauth_timestamp and
            // oauth_nonce are signed but never checked for age or reuse, unlike Twitter, which
            // rejects stale timestamps.
            if (tokenSecret == null || !signatureOk(ex.getRequestMethod(), path, params, tokenSecret)
                    || (path.equals("/oauth/access_token") ? request == null
                    : path.startsWith("/1.1/") && !accessTokens.containsKey(String.valueOf(token)))) {
                send(ex, 401, error(89, "Invalid or expired token."));
                return;
            }
            switch (path) {
                case "/oauth/request_token": {
                    String rt = newToken(), rs = newToken();
                    requestTokens.put(rt, new String[] {rs, params.get("oauth_callback"), null});
                    send(ex, 200, "oauth_token=" + rt + "&oauth_token_secret=" + rs + "&oauth_callback_confirmed=true");
                    return;
                }
                case "/oauth/access_token": {
                    if (request[2] == null || !request[2].equals(params.get("oauth_verifier"))) {
                        send(ex, 401, "Invalid oauth_verifier parameter");
                        return;
                    }
                    requestTokens.remove(token);
                    String at = userId + "-" + newToken(), as = newToken();
                    accessTokens.put(at, as);
                    send(ex, 200, "oauth_token=" + at + "&oauth_token_secret=" + as
                            + "&user_id=" + userId + "&screen_name=" + screenName);
                    return;
                }
                case "/1.1/users/show.json":
                    // Users are looked up only by user_id, and only this one account exists. A
                    // screen_name query or any other id gets 404 with code 50, where Twitter finds
                    // any user.
                    if (String.valueOf(userId).equals(query.get("user_id")))
                        send(ex, 200, user().toString());
                    else
                        send(ex, 404, error(50, "User not found."));
                    return;
                case "/1.1/statuses/update.json":
                    send(ex, 200, post(token, form.get("status"), null));
                    return;
                case "/1.1/statuses/update_with_media.json": {
                    Map<String, byte[]> parts = multipart(type, body);
                    CountDownLatch hold = holdMedia;
                    if (hold != null) hold.await(30, TimeUnit.SECONDS);
                    byte[] status = parts.get("status");
                    send(ex, 200, post(token, status == null ? null : new String(status, StandardCharsets.UTF_8), parts.get("media[]")));
                    return;
                }
                default:
                    send(ex, 404, error(34, "Sorry, that page does not exist."));
            }
        } catch (Exception e) {
            Log.e(TAG, "failed", e);
            send(ex, 500, error(131, "Internal error."));
        }
    }

    private String post(String token, String text, byte[] media) throws Exception {
        // Ids count up from 1 by list size, unlike Twitter's large unique ids. Any text is stored,
        // including null, over-long or repeated statuses, which Twitter refuses when too long or
        // duplicated.
        long id = statuses.size() + 1;
        statuses.add(new Tweet(Long.parseLong(token.substring(0, token.indexOf('-'))), text, media));
        return new JSONObject().put("id", id).put("id_str", String.valueOf(id)).put("text", text)
                .put("created_at", date()).put("user", user()).toString();
    }

    private JSONObject user() throws Exception {
        return new JSONObject().put("id", userId).put("id_str", String.valueOf(userId)).put("name", name)
                .put("screen_name", screenName).put("created_at", date());
    }

    private static String date() {
        return new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date());
    }

    private static String error(int code, String message) {
        return "{\"errors\":[{\"code\":" + code + ",\"message\":" + JSONObject.quote(message) + "}]}";
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json;charset=utf-8" : "text/plain");
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    private boolean signatureOk(String method, String path, Map<String, String> params, String tokenSecret)
            throws Exception {
        TreeMap<String, String> all = new TreeMap<>();
        for (Map.Entry<String, String> e : params.entrySet())
            if (!e.getKey().equals("oauth_signature")) all.put(enc(e.getKey()), enc(e.getValue()));
        StringBuilder norm = new StringBuilder();
        for (Map.Entry<String, String> e : all.entrySet())
            norm.append(norm.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        String baseString = method + "&" + enc(base() + path) + "&" + enc(norm.toString());
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec((enc(secret) + "&" + enc(tokenSecret)).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String sig = Base64.getEncoder().encodeToString(mac.doFinal(baseString.getBytes(StandardCharsets.UTF_8)));
        return key.equals(params.get("oauth_consumer_key")) && sig.equals(params.get("oauth_signature"));
    }

    private String newToken() {
        byte[] b = new byte[15];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b).replace('-', 'x');
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static Map<String, String> parse(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static Map<String, String> oauthHeader(String h) {
        Map<String, String> m = new HashMap<>();
        if (h == null || !h.startsWith("OAuth ")) return m;
        for (String kv : h.substring(6).split(",")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(kv.substring(0, i).trim(),
                    URLDecoder.decode(kv.substring(i + 1).trim().replace("\"", ""), StandardCharsets.UTF_8));
        }
        return m;
    }

    /** The parts of a multipart/form-data body, by name. */
    private static Map<String, byte[]> multipart(String type, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n"), n = part.indexOf("name=\"");
            if (head < 0 || n < 0 || n > head) continue;
            String name = part.substring(n + 6, part.indexOf('"', n + 6));
            parts.put(name, part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }
}
