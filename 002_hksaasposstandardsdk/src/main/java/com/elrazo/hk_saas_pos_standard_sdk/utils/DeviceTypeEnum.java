package com.elrazo.hk_saas_pos_standard_sdk.utils;

/**
 * Each constant binds a firm code, a display description and a public key string, all fixed at
 * declaration.
 */
public enum DeviceTypeEnum {

    LANDI("FJLDSB", "联迪A8", "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnGLHXM8KXDaU4oz3YjEiEqH9/0SnQWXzgAfEnlWYO/7BDU0NAAFag9MFtDJXQkegI9W5qlhFKqvU+NGl0UVhCfClsAHYv9f+A6dadNEJRxLfzeLIxetHGwBuybtLB4bYhgxWd33IjAYF6HDcVWgBxFC8OE0ul7+k4F5yGn/ZUQQIDAQAB"),
    NEWLAND("XDL", "新大陆N910", "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCyLUQ2FWbyjWekNASop2mVsr7KzS4WLmQaYqGPtll8WzFk5A+fvnGCjp3S1CsYw+dfEuCROZeyZwWUEZPwXKaR8TwUwtjUjLMXR509DYCBePHpaLDyR11Trqsr5HzrovAyZ7yAKCjmda+JEziALJ+oMSQd3ir5L16iy7RAI4xnywIDAQAB"),
    SUNMI("SHSM", "商米P2", "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCY8YvnLiROBMtuAyuAeQ42x5suOtkWG1yYobooJlyLpH6+2HHobsKSbx2WcZnBTVJ1SEFGPtN3zkkHhGOofHEyjCyduIYwzYwEcSP02Y5GPGblbmt6LQaYrnc7SZMlrxScwZ+J/1tjSILa0iCF7ukk9VZ4QZYC5SLHL8qngGSU+wIDAQAB");

    DeviceTypeEnum(String firm, String desc, String pubKey) {
        this.firm = firm;
        this.desc = desc;
        this.pubKey = pubKey;
    }

    /**
     * Only the constructor assigns these fields, so each constant's values never change.
     */
    private String firm;
    private String desc;
    private String pubKey;

    public String firm() {
        return firm;
    }

    public String desc() {
        return desc;
    }

    /**
     * Returns the key text exactly as stored, with no decoding.
     */
    public String pubKey() {
        return pubKey;
    }

}
