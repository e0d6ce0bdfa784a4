/*
 * Defines string codes naming trade kinds: balance query, card consume, revoke, refund, QR pay and
 * refund, and pre-authorisation steps. Code matching on them must use the exact lowercase text.
 */
package com.elrazo.hk_saas_pos_standard_sdk.utils;

public class TradeConstant {

    public static final String QUERY_BALANCE = "query_balance";
    /**
     * 消费
     */
    public static final String CONSUME = "consume";

    /**
     * 撤销
     */

    public static final String CONSUME_REVOKE = "consume_revoke";

    /**
     * 退货
     */

    public static final String REFUND = "refund";


    /**
     * 扫码消费
     */
    public static final String QRCODE_PAY = "qrcode_pay";


    /**
     * 扫码退款
     */
    public static final String QRCODE_REFUND = "qrcode_refund";


    /**
     * 预授权
     */
    public static final String PRELICENSING_DOING = "prelicensing_doing";


    public static final String PRELICENSING_DONE = "prelicensing_done";

    public static final String PRELICENSING_REVOKE = "prelicensing_revoke";

    /**
     * The two code_ keys are separate strings from PRELICENSING_REVOKE and PRELICENSING_DONE, so
     * they do not match those constants.
     */
    public static final String PRELICENSING_REVOKE_CODE = "code_prelicensing_revoke";


    public static final String PRELICENSING_FINISH_CODE = "code_prelicensing_done";

    /**
     * 预授权完成撤销
     */

    public static final String PRELICENSING_DONE_REVOKR = "prelicensing_done_revoke";



}
