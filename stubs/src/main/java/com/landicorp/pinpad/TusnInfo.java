package com.landicorp.pinpad;

/** Stand-in for the Landi SDK (no device here): only what the project calls. */
public class TusnInfo {
    private final String tusn;
    private final String mac;

    public TusnInfo(String tusn, String mac) {
        this.tusn = tusn;
        this.mac = mac;
    }

    public String getTusn() {
        return tusn;
    }

    public String getMac() {
        return mac;
    }
}
