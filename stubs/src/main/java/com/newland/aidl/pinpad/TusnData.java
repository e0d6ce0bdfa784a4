package com.newland.aidl.pinpad;

/** Stand-in for the Newland SDK (no device here): only what the project calls. */
public class TusnData {
    private final String sn;
    private final String encryptedData;

    public TusnData(String sn, String encryptedData) {
        this.sn = sn;
        this.encryptedData = encryptedData;
    }

    public String getSn() {
        return sn;
    }

    public String getEncryptedData() {
        return encryptedData;
    }
}
