/*
 * Blocks until the server answers, then copies the whole body into memory and decodes it as UTF-8.
 */
package com.elravo.fzmobile.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Reads a connection's code and body (the error body for a failed code) into an HttpResponse.
 */
public class ResponseHandler {
    public HttpResponse handle(HttpURLConnection connection) throws IOException {
        int code = connection.getResponseCode();
        // From 400 up, getInputStream would throw, so the error stream is read. That stream can be
        // null, and the body then stays "".
        InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            try {
                byte[] buffer = new byte[4096];
                // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
        }
        return new HttpResponse(code, body.toString("UTF-8"));
    }
}
