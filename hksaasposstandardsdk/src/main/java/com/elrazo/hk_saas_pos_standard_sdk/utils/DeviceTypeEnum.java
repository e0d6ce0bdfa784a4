package com.elrazo.hk_saas_pos_standard_sdk.utils;

/**
 * Each constant holds a firm code, a display description and a pubKey string. The getters return
 * these exactly as written, so editing a literal changes the value for every caller; pubKey()
 * returns the system property hksdk.pubkey instead when it is set.
 */
public enum DeviceTypeEnum {

    LANDI("FJLDSB", "联迪A8", "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDBs2GB7CsbaWgnIuQOLFIwxRNIkvKghaE0JN8qoVry3Bq0iwYMdHnkyAGom1q0S3uRAfSeBvwK9Si5CZH5x4BpY7imL0c+P4WfYEt6ipYbKbxbXI6Pod6Z3xwlm8E4en3b2hAAUwSOJKxL5MDBd9LlAURafSCl8JpCwVjEfPwsNwIDAQAB"),
    NEWLAND("XDL", "新大陆N910", "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCyLUQ2FWbyjWekNASop2mVsr7KzS4WLmQaYqGPtll8WzFk5A+fvnGCjp3S1CsYw+dfEuCROZeyZwWUEZPwXKaR8TwUwtjUjLMXR509DYCBePHpaLDyR11Trqsr5HzrovAyZ7yAKCjmda+JEziALJ+oMSQd3ir5L16iy7RAI4xnywIDAQAB"),
    SUNMI("SHSM", "商米P2", "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCY8YvnLiROBMtuAyuAeQ42x5suOtkWG1yYobooJlyLpH6+2HHobsKSbx2WcZnBTVJ1SEFGPtN3zkkHhGOofHEyjCyduIYwzYwEcSP02Y5GPGblbmt6LQaYrnc7SZMlrxScwZ+J/1tjSILa0iCF7ukk9VZ4QZYC5SLHL8qngGSU+wIDAQAB");


    private String firm;
    private String desc;
    private String pubKey;



    private DeviceTypeEnum(String firm, String desc, String pubKey){
        this.firm = firm;
        this.desc = desc;
        this.pubKey = pubKey;
    }




    public String firm() {
        return this.firm;
    }

    public String desc() {
        return this.desc;
    }

    public String pubKey() {
        return System.getProperty("hksdk.pubkey", this.pubKey);
    }

}
