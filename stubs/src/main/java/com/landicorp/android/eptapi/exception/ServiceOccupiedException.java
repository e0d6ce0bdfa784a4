package com.landicorp.android.eptapi.exception;

/** Stand-in for the Landi SDK (no device here): only what the project calls. */
public class ServiceOccupiedException extends Exception {
    public ServiceOccupiedException(String message) {
        super(message);
    }
}
