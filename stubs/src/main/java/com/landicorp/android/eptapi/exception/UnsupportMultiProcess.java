package com.landicorp.android.eptapi.exception;

/** Stand-in for the Landi SDK (no device here): only what the project calls. */
public class UnsupportMultiProcess extends Exception {
    public UnsupportMultiProcess(String message) {
        super(message);
    }
}
