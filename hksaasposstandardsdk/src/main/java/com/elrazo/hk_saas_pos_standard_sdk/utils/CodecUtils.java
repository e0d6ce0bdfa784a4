package com.elrazo.hk_saas_pos_standard_sdk.utils;

public class CodecUtils {

    public static String hexString(byte[] bytes) {
        return ByteUtil.bytes2HexStr(bytes);
    }

    public static byte[] hex2byte(String hex) {
        return ByteUtil.hexStr2Bytes(hex);
    }
}
