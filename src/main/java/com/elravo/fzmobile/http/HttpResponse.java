package com.elravo.fzmobile.http;

/**
 * A server's answer: the response code, its class, and the body ("" when there is none).
 */
public final class HttpResponse {
    public final HttpStatus status;
    public final int code;
    public final String body;

    public HttpResponse(int code, String body) {
        this.status = HttpStatus.of(code);
        this.code = code;
        this.body = body;
    }
}
