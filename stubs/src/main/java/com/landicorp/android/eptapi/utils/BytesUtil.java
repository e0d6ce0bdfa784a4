package com.landicorp.android.eptapi.utils;

import pos.standin.Crypto;

/** Stand-in for the Landi SDK (no device here): only what the project calls. */
public class BytesUtil {
    public static byte[] hexString2Bytes(String hex) {
        return Crypto.hex(hex);
    }

    public static String bytes2HexString(byte[] bytes) {
        return Crypto.hex(bytes);
    }
}
