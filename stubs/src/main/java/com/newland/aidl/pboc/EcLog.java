package com.newland.aidl.pboc;

/** Stand-in for the Newland SDK (no device here): only what the project calls. */
public class EcLog {
    /**
     * Never set here, so each getter gives null or 0, unlike the SDK's card-read logs.
     */
    private byte[] tradeDate;
    private byte[] tradeTime;
    private byte[] countryCode;
    private byte[] merchantName;
    private byte[] blanceBefore;
    private byte[] blanceAfter;
    private byte[] transCount;
    private byte p1;
    private byte p2;

    public byte[] getTradeDate() {
        return tradeDate;
    }

    public byte[] getTradeTime() {
        return tradeTime;
    }

    public byte[] getCountryCode() {
        return countryCode;
    }

    public byte[] getMerchantName() {
        return merchantName;
    }

    public byte[] getBlance_before() {
        return blanceBefore;
    }

    public byte[] getBlance_after() {
        return blanceAfter;
    }

    public byte[] getTransCount() {
        return transCount;
    }

    public byte getP1() {
        return p1;
    }

    public byte getP2() {
        return p2;
    }
}
