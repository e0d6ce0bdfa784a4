package com.landicorp.android.eptapi.utils;

/** Stand-in for the Landi SDK (no device here): only what the project calls. */
public class QrCode {
    private final String content;
    private final int errorLevel;

    public QrCode(String content, int errorLevel) {
        this.content = content;
        this.errorLevel = errorLevel;
    }

    @Override
    public String toString() {
        return content;
    }
}
