package com.newland.aidl.pboc;

/** Stand-in for the Newland SDK (no device here): only what the project calls. */
public class TransferLog {
    private byte[] tradeDate;
    private byte[] tradeTime;
    private byte[] tradeAmount;
    private byte[] otherAmount;
    private byte[] countryCode;
    private byte[] currencyCode;
    private byte[] merchantName;
    private byte[] tradeType;
    private byte[] transCount;

    public byte[] getTradeDate() {
        return tradeDate;
    }

    public byte[] getTradeTime() {
        return tradeTime;
    }

    public byte[] getTradeAmount() {
        return tradeAmount;
    }

    public byte[] getOtherAmount() {
        return otherAmount;
    }

    public byte[] getCountryCode() {
        return countryCode;
    }

    public byte[] getCurrencyCode() {
        return currencyCode;
    }

    public byte[] getMerchantName() {
        return merchantName;
    }

    public byte[] getTradeType() {
        return tradeType;
    }

    public byte[] getTransCount() {
        return transCount;
    }
}
