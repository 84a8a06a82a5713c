/*
 * An immutable name and value that Signer sorts by name, then by value, and joins into the text it
 * signs.
 */
package com.elravo.fzmobile.fzsecurity;

/**
 * One signed field; a null value signs as "".
 */
public final class SignatureParam {
    private final String name;
    private final String value;

    public SignatureParam(String name, String value) {
        this.name = name;
        // With no null value, Signer's value comparison and append never meet a null.
        this.value = value == null ? "" : value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
