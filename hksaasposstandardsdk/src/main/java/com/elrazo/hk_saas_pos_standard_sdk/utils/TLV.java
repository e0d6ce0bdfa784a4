package com.elrazo.hk_saas_pos_standard_sdk.utils;

/**
 * 描述：一个 BER-TLV 数据元，标签与值为十六进制串
 */
public class TLV {

    private final String tag;
    private final String value;

    public TLV(String tag, String value) {
        this.tag = tag;
        this.value = value;
    }

    public String getTag() {
        return tag;
    }

    public String getValue() {
        return value;
    }
}
