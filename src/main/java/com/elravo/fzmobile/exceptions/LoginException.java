package com.elravo.fzmobile.exceptions;

/**
 * The server refused the login, or no signature could be made for it.
 */
public class LoginException extends Exception {
    public LoginException(String message) {
        super(message);
    }
}
