/*
 * An immutable form field. HttpClient URL-encodes both parts and sends a null value as an empty
 * string.
 */
package com.elravo.fzmobile.http;

/**
 * One form field of a request.
 */
public final class NameValuePair {
    private final String name;
    private final String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
