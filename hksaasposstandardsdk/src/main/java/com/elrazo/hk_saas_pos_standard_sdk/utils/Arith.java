package com.elrazo.hk_saas_pos_standard_sdk.utils;

import java.math.BigDecimal;

/**
 * 描述：精确的浮点运算
 */
public class Arith {

    public static double mul(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2))).doubleValue();
    }
}
