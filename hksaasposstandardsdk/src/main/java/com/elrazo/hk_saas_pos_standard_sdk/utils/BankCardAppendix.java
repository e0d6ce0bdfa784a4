package com.elrazo.hk_saas_pos_standard_sdk.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：银行卡交易应答码（ISO 8583 第 39 域）说明
 */
public class BankCardAppendix {

    private static final Map<String, String> MSG = new HashMap<>();

    static {
        MSG.put("00", "承兑或交易成功");
        MSG.put("01", "请持卡人与发卡银行联系");
        MSG.put("03", "无效商户");
        MSG.put("04", "此卡被没收");
        MSG.put("05", "持卡人认证失败");
        MSG.put("12", "无效交易");
        MSG.put("13", "无效金额");
        MSG.put("14", "无效卡号");
        MSG.put("15", "此卡无对应发卡方");
        MSG.put("22", "操作有误，请重试");
        MSG.put("25", "找不到原始交易");
        MSG.put("30", "报文格式错误");
        MSG.put("41", "挂失卡");
        MSG.put("43", "被窃卡");
        MSG.put("51", "余额不足");
        MSG.put("54", "过期卡");
        MSG.put("55", "密码错");
        MSG.put("57", "不允许此卡交易");
        MSG.put("58", "不允许此终端交易");
        MSG.put("61", "超出金额限制");
        MSG.put("64", "原始金额不正确");
        MSG.put("75", "密码错误次数超限");
        MSG.put("94", "重复交易");
        MSG.put("96", "系统故障");
        MSG.put("A0", "MAC校验错，请重新签到");
    }

    public static String getBankCardMsg(String f39) {
        String msg = MSG.get(f39);
        return msg != null ? msg : "交易失败，未知应答码" + f39;
    }
}
