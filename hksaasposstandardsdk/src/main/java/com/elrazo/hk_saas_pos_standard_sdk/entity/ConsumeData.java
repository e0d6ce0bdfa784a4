/*
 * Holds the parameters of one consume request in public fields of a lazily created singleton;
 * every getInstance call returns the same object, so values set for one request stay until they
 * are overwritten.
 */
package com.elrazo.hk_saas_pos_standard_sdk.entity;

import java.util.ArrayList;
import java.util.Map;

public class ConsumeData {

    private static ConsumeData instance = null;
    private ConsumeData(){
    }

    public String totalAmount;

    public String outTradeNo;

    public String ledger_flag;

    public ArrayList<Map> ledger_relation;

    public String notifyUrl;

    public String remark;

    public String printFlag;

    public static ConsumeData getInstance() {
        if (instance == null) {
            instance = new ConsumeData();
        }
        return instance;
    }
}
