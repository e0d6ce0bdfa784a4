package com.sunmi.pay.hardware.aidlv2;

/** Stand-in for the Sunmi pay SDK (no device here): only what the project calls. */
public enum AidlErrorCodeV2 {
    PIN_PAD_KEY_MISSING(-4001, "PIN key not loaded"),
    UNKNOWN(-1, "unknown error");

    private final int code;
    private final String msg;

    AidlErrorCodeV2(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public static AidlErrorCodeV2 valueOf(int code) {
        for (AidlErrorCodeV2 value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return UNKNOWN;
    }

    public String getMsg() {
        return msg;
    }
}
