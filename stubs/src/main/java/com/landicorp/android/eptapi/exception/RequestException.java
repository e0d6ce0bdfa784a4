package com.landicorp.android.eptapi.exception;

/** Stand-in for the Landi SDK (no device here): only what the project calls. */
public class RequestException extends Exception {
    public RequestException(String message) {
        super(message);
    }
}
