/*
 * Lazily created singleton whose public fields hold the inputs of a refund request; the same
 * instance is returned on every call, so earlier values persist until reassigned.
 */
package com.elrazo.hk_saas_pos_standard_sdk.entity;

public class RefundData {

    private static RefundData instance = null;

    private RefundData() {
    }

    public String refundAmount;

    public String outTradeNo;

    public String tradeId;

    public String notifyUrl;

    public String remark;

    public String printFlag;


    public static RefundData getInstance() {
        if (instance == null) {
            instance = new RefundData();
        }
        return instance;
    }
}
