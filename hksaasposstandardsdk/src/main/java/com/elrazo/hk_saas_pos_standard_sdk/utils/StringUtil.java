package com.elrazo.hk_saas_pos_standard_sdk.utils;

import com.google.gson.Gson;

import java.util.Map;
import java.util.TreeMap;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 待签名串：按键排序，去掉空值，key=value 以 & 连接；Map 与 List 的值写为 JSON
     */
    public static String getToBeSign(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        Gson gson = new Gson();
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            Object value = entry.getValue();
            if (value == null || "".equals(value)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(value instanceof String ? value : gson.toJson(value));
        }
        return sb.toString();
    }
}
