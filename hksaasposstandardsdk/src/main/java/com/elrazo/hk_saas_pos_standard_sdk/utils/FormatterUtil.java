package com.elrazo.hk_saas_pos_standard_sdk.utils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FormatterUtil {

    /**
     * 四舍五入到两位小数，无货币符号、无分组
     */
    public static String getCoinFormatterIsCNY(double value) {
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(value);
    }
}
