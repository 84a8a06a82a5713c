package com.elravo.fzmobile.exceptions;

/**
 * The fzudid store could not be read or written.
 */
public class UdidException extends Exception {
    public UdidException(String message) {
        super(message);
    }
}
