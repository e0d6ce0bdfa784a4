/*
 * Catalogues the error outcomes the SDK can report. Each constant pairs a two-digit string code
 * with a Chinese message, and callers read both through errorCode() and errorMsg().
 */
package com.elrazo.hk_saas_pos_standard_sdk.utils;

public enum  SDKErrorTypeEnum {
    FIRM_SDK_INIT_ERROR("01", "厂商SDK初始化失败"),
    QUERY_DEVICE_DATA_ERROR("03", "查询设备系统参数失败"),
    ACCESSID_IS_NULL_ERROR("04", "accessId为空"),
    CONSUME_PARAM_IS_NULL("05", "消费传参为空"),
    REVOKE_PARAM_IS_NULL("16", "消费撤销传参为空"),
    REFUND_PARAM_IS_NULL("20", "消费退货传参为空"),
    CONSUME_OUTTRADENO_IS_NULL("06", "消费传参(outTradeNo)为空"),
    REVOKE_OUTTRADENO_IS_NULL("17", "消费撤销传参(outTradeNo)为空"),
    REVOKE_TRADEID_IS_NULL("18", "消费撤销传参(tradeId)为空"),
    REFUND_TRADEID_IS_NULL("22", "消费退货传参(tradeId)为空"),
    SECRETTEXT_IS_NULL("23", "终端序列号密文获取失败"),
    OLD_TRADE_NOT_FOUND("19", "原交易不存在"),

    CONSUME_AMOUNT_IS_NULL("07", "消费传参(totalAmount)为空或不合法"),
    REFUND_AMOUNT_IS_NULL("21", "消费退货传参(refundAmount)为空或不合法"),

    DEVICE_CHECK_CARD_TIMEOUT("08", "设备检卡超时"),
    DEVICE_CHECK_CARD_ERROR("09", "设备检卡错误"),
    CONSUME_CANCEL("10", "用户取消"),
    CONSUME_INPUT_EXPT("11", "输密过程异常"),
    CONSUME_UPLOAD_EXPT("12", "上送交易出现异常"),
    CONSUME_SYSTEM_EXPT("13", "上送交易系统异常"),
    TICKET_UPLOAD_ERROR("14", "交易小票上传失败"),
    TICKET_PRINT_ERROR("15", "交易小票打印失败"),

    SDK_SYSTEM_ERROR("99", "系统异常"),
    /**
     * Code 02 is declared last, so the order of ordinal() and values() does not follow the codes.
     * Sort or match on errorCode() instead.
     */
    DEVICE_KEY_INIT_ERROR("02","设备秘钥初始化失败");




    private String errorCode;
    private String errorMsg;



    private SDKErrorTypeEnum(String errorCode,String errorMsg){
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }


    /**
     * Returns the code as text, so compare it against "05", not the number 5. All 24 codes are
     * distinct.
     */
    public String errorCode() {
        return this.errorCode;
    }


    public String errorMsg() {
        return this.errorMsg;
    }

}
