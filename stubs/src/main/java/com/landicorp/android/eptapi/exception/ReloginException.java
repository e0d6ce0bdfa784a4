package com.landicorp.android.eptapi.exception;

/** Stand-in for the Landi SDK (no device here): only what the project calls. */
public class ReloginException extends Exception {
    public ReloginException(String message) {
        super(message);
    }
}
