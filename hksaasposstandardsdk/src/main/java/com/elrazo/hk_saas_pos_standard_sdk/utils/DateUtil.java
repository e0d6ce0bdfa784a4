package com.elrazo.hk_saas_pos_standard_sdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * yyyyMMddHHmmss 转为 yyyy-MM-dd HH:mm:ss，无法解析时原样返回
     */
    public static String dealDateFormat(String date) {
        if (date == null) {
            return null;
        }
        try {
            Date d = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(date);
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(d);
        } catch (ParseException e) {
            return date;
        }
    }

    public static String getCurDateyymm() {
        return new SimpleDateFormat("yyMM", Locale.US).format(new Date());
    }
}
