/*
 * Translates between three forms of a transaction type: display labels (Chinese POS labels and
 * English wallet labels such as "WX PAY"), TransTypeEnum constants, and lowercase type codes such
 * as "consume" and "qrcode_pay". Each method is a stateless exact-match switch, and each returns
 * null for null, empty or unrecognised input, so callers must null-check the result. The
 * label-to-code and code-to-label directions are not inverses: the three wallet pay labels share
 * one code, and the reverse lookup always gives the WX label for it.
 */
package com.elrazo.hk_saas_pos_standard_sdk.utils;

import android.text.TextUtils;

public class TransTypeUtils {

    /**
     * Matches the label case-sensitively against the widest set of labels here, including the
     * wallet auth, pre-auth void and auth-complete labels and the 预授权 family. Spacing must match
     * exactly: "WXPAY PREAUTHVOID" has no space after WX while "WX PAY AUTH" does, and any other
     * spelling falls to default and gives null.
     */
    public static TransTypeEnum getTranEnumByTradeType(String value) {
        // This guard also keeps null out of the string switch below, which would otherwise throw
        // NullPointerException; the other two methods rely on the same guard.
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        TransTypeEnum typeEnum = null;
        switch (value) {
            case "POS消费":
                typeEnum = TransTypeEnum.CONSUME;
                break;
            case "POS撤销":
                typeEnum = TransTypeEnum.CONSUME_REVOKE;
                break;
            case "POS退货":
                typeEnum = TransTypeEnum.CONSUME_REFUND;
                break;
            case "WX PAY":
                typeEnum = TransTypeEnum.WECHAT_CONSUME;
                break;
            case "WX PAY AUTH":
                typeEnum = TransTypeEnum.WECHAT_CONSUME_AUTH;
                break;
            case "WXPAY PREAUTHVOID":
                typeEnum = TransTypeEnum.WECHAT_CONSUME_AUTHVOID;
                break;
            case "WXPAY AUTHCOMPLETE":
                typeEnum = TransTypeEnum.WECHAT_CONSUME_AUTHCOMPLATE;
                break;
            case "WX REFUND":
                typeEnum = TransTypeEnum.WECHAT_REFUND;
                break;
            case "ALI PAY":
                typeEnum = TransTypeEnum.ALIPAY_CONSUME;
                break;
            case "ALI PAY AUTH":
                typeEnum = TransTypeEnum.ALIPAY_CONSUME_AUTH;
                break;
            case "ALIPAY PREAUTHVOID":
                typeEnum = TransTypeEnum.ALIPAY_CONSUME_AUTHVOID;
                break;
            case "ALIPAY AUTHCOMPLETE":
                typeEnum = TransTypeEnum.ALIPAY_CONSUME_AUTHCOMPLETE;
                break;
            case "ALI REFUND":
                typeEnum = TransTypeEnum.ALIPAY_REFUND;
                break;
            case "UNIONQR PAY":
                typeEnum = TransTypeEnum.UnionPAY_CONSUME;
                break;
            case "UNIONQR REFUND":
                typeEnum = TransTypeEnum.UnionPAY_REFUND;
                break;
            case "预授权":
                typeEnum = TransTypeEnum.PRELICENSING_DOING;
                break;
            case "预授权完成":
                typeEnum = TransTypeEnum.PRELICENSING_DONE;
                break;
            case "预授权撤销":
                typeEnum = TransTypeEnum.PRELICENSING_REVOKE;
                break;
            case "预授权完成撤销":
                typeEnum = TransTypeEnum.PRELICENSING_DONE_REVOKE;
                break;
            default:
                break;
        }
        return typeEnum;
    }

    /**
     * 交易类型：
     * POS消费
     * POS退货
     * POS撤销
     * WX PAY
     * WX REFUND
     * ALI PAY
     * ALI REFUND
     * UNIONQR PAY
     * UNIONQR REFUND
     * <p>
     * 消费: consume
     * 退货：refund
     * 撤销：consume_revoke
     * 微信支付：qrcode_pay
     * 支付宝支付：qrcode_pay
     * 银联二维：qrcode_pay
     * 微信退款：qrcode_refund
     * 支付宝退款：qrcode_refund
     * 银联退款：qrcode_refund
     */
    public static String getTypeByTradeType(String value) {
        // Only the nine labels listed above have a case. Auth and pre-auth labels such as "WX PAY
        // AUTH" or "预授权" return null here, even though getTranEnumByTradeType recognises them.
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        String type = null;
        switch (value) {
            case "POS消费":
                type = "consume";
                break;
            case "POS撤销":
                type = "consume_revoke";
                break;
            case "POS退货":
                type = "refund";
                break;
            // WX PAY, ALI PAY and UNIONQR PAY all give qrcode_pay, and the three refunds all give
            // qrcode_refund, so the wallet cannot be recovered from the code alone.
            case "WX PAY":
                type = "qrcode_pay";
                break;
            case "WX REFUND":
                type = "qrcode_refund";
                break;
            case "ALI PAY":
                type = "qrcode_pay";
                break;
            case "ALI REFUND":
                type = "qrcode_refund";
                break;
            case "UNIONQR PAY":
                type = "qrcode_pay";
                break;
            case "UNIONQR REFUND":
                type = "qrcode_refund";
                break;
        }
        return type;
    }

    /**
     * 交易类型：
     * POS消费
     * POS退货
     * POS撤销
     * WX PAY
     * WX REFUND
     * <p>
     * 消费: consume
     * 退货：refund
     * 撤销：consume_revoke
     * 微信支付：qrcode_pay
     * 微信退款：qrcode_refund
     */
    public static String getTradeTypeByType(String Type) {
        // Reverses getTypeByTradeType for the POS codes. It also handles four prelicensing codes
        // that getTypeByTradeType never produces; unknown codes return null.
        if (TextUtils.isEmpty(Type)) {
            return null;
        }
        String value = null;
        switch (Type) {
            case "consume":
                value = "POS消费";
                break;
            case "consume_revoke":
                value = "POS撤销";
                break;
            case "refund":
                value = "POS退货";
                break;
            // A shared QR code always maps back to the WeChat label, so a round trip turns "ALI
            // PAY" into "qrcode_pay" and then into "WX PAY".
            case "qrcode_pay":
                value = "WX PAY";
                break;
            case "qrcode_refund":
                value = "WX REFUND";
                break;
            case "prelicensing_doing":
                value = "预授权";
                break;
            case "prelicensing_done":
                value = "预授权完成";
                break;
            case "prelicensing_revoke":
                value = "预授权撤销";
                break;
            case "prelicensing_done_revoke":
                value = "预授权完成撤销";
                break;
        }
        return value;
    }
}
