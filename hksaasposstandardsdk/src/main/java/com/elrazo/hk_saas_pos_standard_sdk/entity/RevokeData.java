/*
 * Lazily created singleton holding the inputs of a revoke request in public fields that persist
 * between getInstance calls until reassigned.
 */
package com.elrazo.hk_saas_pos_standard_sdk.entity;

public class RevokeData {

    private static RevokeData instance = null;

    private RevokeData() {

    }

    public String outTradeNo;

    public String tradeId;

    public String notifyUrl;

    public String printFlag;

    public static RevokeData getInstance() {
        if (instance == null) {
            instance = new RevokeData();
        }
        return instance;
    }
}
