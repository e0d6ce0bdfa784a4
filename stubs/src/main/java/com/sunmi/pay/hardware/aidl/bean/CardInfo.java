package com.sunmi.pay.hardware.aidl.bean;

/** Stand-in for the Sunmi pay SDK (no device here): only what the project calls. */
public class CardInfo {
    public String cardNo;
    public String expireDate;
    public String serviceCode;
}
