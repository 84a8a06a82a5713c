package com.elravo.fzmobile.http;

/**
 * A response code's class: OK for 2xx, ERROR for anything else.
 */
public enum HttpStatus {
    OK, ERROR;

    public static HttpStatus of(int code) {
        return code >= 200 && code < 300 ? OK : ERROR;
    }
}
