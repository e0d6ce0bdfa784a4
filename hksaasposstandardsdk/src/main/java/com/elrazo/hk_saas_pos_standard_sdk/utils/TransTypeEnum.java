/*
 * Names the transaction kinds, each with a Chinese name and a short label, which are exposed by
 * getTransName() and getTradeType().
 */
package com.elrazo.hk_saas_pos_standard_sdk.utils;

public enum TransTypeEnum {

    /**
     * The first argument is the Chinese name and the second is the short label stored as
     * tradeType. For example, CONSUME gives "银行卡消费" and "POS消费".
     */
    CONSUME("银行卡消费","POS消费"),
    CONSUME_REVOKE("银行卡消费撤销","POS撤销"),
    CONSUME_REFUND("银行卡消费退货","POS退货"),
    WECHAT_CONSUME("微信支付","WX PAY"),
    WECHAT_REFUND("微信退款","WX REFUND"),
    WECHAT_CONSUME_AUTH("微信支付-扫码预授权","WXPAY AUTH"),
    WECHAT_CONSUME_AUTHVOID("微信预授权撤销","WXPAY PREAUTHVOID"),
    WECHAT_CONSUME_AUTHCOMPLATE("微信预授权完成","WXPAY AUTHCOMPLETE"),

    ALIPAY_CONSUME("支付宝支付","ALI PAY"),
    ALIPAY_REFUND("支付宝退款","ALI REFUND"),
    ALIPAY_CONSUME_AUTH("支付宝支付-扫码预授权","ALIPAY AUTH"),
    ALIPAY_CONSUME_AUTHVOID("支付宝预授权撤销","ALIPAY PREAUTHVOID"),
    ALIPAY_CONSUME_AUTHCOMPLETE("支付宝预授权完成","ALIPAY AUTHCOMPLETE"),


    UnionPAY_CONSUME("银联支付","UNIONQR PAY"),
    UnionPAY_REFUND("银联退款","UNIONQR REFUND"),

    /**
     * In these four pre-authorisation entries both arguments are the same Chinese text, so both
     * getters return it.
     */
    PRELICENSING_DOING("预授权","预授权"),
    PRELICENSING_DONE("预授权完成","预授权完成"),
    PRELICENSING_REVOKE("预授权撤销","预授权撤销"),
    PRELICENSING_DONE_REVOKE("预授权完成撤销","预授权完成撤销");

    private String transName;
    private String tradeType;

    public String getTradeType() {
        return tradeType;
    }

    private TransTypeEnum(String transName, String tradeType){this.transName = transName; this.tradeType=tradeType;}
    public String getTransName() {
        return this.transName;
    }
}
