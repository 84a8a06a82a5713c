/*
 * Sends form fields as a UTF-8, URL-encoded POST body and gives the open connection to the
 * caller's ResponseHandler. The connection is closed only after the handler returns. One shared
 * instance holds no mutable state.
 */
package com.elravo.fzmobile.http;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * POSTs form fields to a URL and hands the connection to a ResponseHandler. Blocks the caller.
 */
public final class HttpClient {
    private static final HttpClient INSTANCE = new HttpClient();
    /**
     * Applies separately to connecting and to each read, so a slow answer fails with an
     * IOException after 15 seconds of silence.
     */
    private static final int TIMEOUT_MS = 15000;

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public HttpResponse execute(String url, List<NameValuePair> params, ResponseHandler handler) throws IOException {
        StringBuilder form = new StringBuilder();
        for (NameValuePair pair : params) {
            if (form.length() > 0) {
                form.append('&');
            }
            // A null value is sent as an empty field, "name=".
            String value = pair.getValue() == null ? "" : pair.getValue();
            // URLEncoder writes a space as '+'. For example, name "a b" and value "x&y" become
            // "a+b=x%26y".
            form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        byte[] body = form.toString().getBytes("UTF-8");

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            // Streams the body without buffering and with a Content-Length of exactly body.length,
            // so the bytes written must match that count.
            connection.setFixedLengthStreamingMode(body.length);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            // The handler runs before the finally block disconnects, so it must read all it needs
            // inside handle.
            return handler.handle(connection);
        } finally {
            connection.disconnect();
        }
    }
}
