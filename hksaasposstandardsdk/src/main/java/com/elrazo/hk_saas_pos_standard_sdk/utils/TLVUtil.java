package com.elrazo.hk_saas_pos_standard_sdk.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 描述：BER-TLV 解析与组装（多字节标签、长格式长度）
 */
public class TLVUtil {

    public static Map<String, TLV> buildTLVMap(byte[] data) {
        return buildTLVMap(ByteUtil.bytes2HexStr(data));
    }

    public static Map<String, TLV> buildTLVMap(String hex) {
        Map<String, TLV> map = new LinkedHashMap<>();
        int[] pos = {0};
        while (pos[0] + 4 <= hex.length()) {
            TLV tlv = next(hex, pos);
            map.put(tlv.getTag(), tlv);
        }
        return map;
    }

    public static String getTLV_v(String hex) {
        return next(hex, new int[]{0}).getValue();
    }

    public static String revertToHexStr(TLV tlv) {
        int len = tlv.getValue().length() / 2;
        String lenHex;
        if (len < 0x80) {
            lenHex = String.format("%02X", len);
        } else if (len <= 0xFF) {
            lenHex = String.format("81%02X", len);
        } else {
            lenHex = String.format("82%04X", len);
        }
        return tlv.getTag() + lenHex + tlv.getValue();
    }

    private static TLV next(String hex, int[] pos) {
        int start = pos[0];
        int b = readByte(hex, pos);
        if ((b & 0x1F) == 0x1F) {
            do {
                b = readByte(hex, pos);
            } while ((b & 0x80) != 0);
        }
        String tag = hex.substring(start, pos[0]).toUpperCase();
        int len = readByte(hex, pos);
        if ((len & 0x80) != 0) {
            int count = len & 0x7F;
            len = 0;
            for (int i = 0; i < count; i++) {
                len = (len << 8) | readByte(hex, pos);
            }
        }
        int end = Math.min(hex.length(), pos[0] + len * 2);
        String value = hex.substring(pos[0], end).toUpperCase();
        pos[0] = end;
        return new TLV(tag, value);
    }

    private static int readByte(String hex, int[] pos) {
        int b = Integer.parseInt(hex.substring(pos[0], pos[0] + 2), 16);
        pos[0] += 2;
        return b;
    }
}
