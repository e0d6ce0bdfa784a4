package com.elrazo.hk_saas_pos_standard_sdk.utils;

import android.os.RemoteException;

import com.elrazo.hk_saas_pos_standard_sdk.device.landi.EMVAidRidParameter;
import com.sunmi.pay.hardware.aidlv2.emv.EMVOptV2;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 描述：商米 EMV 内核参数（AID、CAPK、终端参数）
 */
public class EmvUtil {

    private static final String TAG = "EmvUtil";

    /**
     * 终端参数：标签 → 值
     */
    public static Map<String, String> getConfig(String country) {
        Map<String, String> map = new LinkedHashMap<>();
        if ("China".equals(country)) {
            map.put("9F1A", "0156");
            map.put("5F2A", "0156");
            map.put("5F36", "02");
            map.put("9F33", "E0F8C8");
            map.put("9F35", "22");
            map.put("9F40", "FF80F0A001");
            map.put("9F66", "26000080");
        }
        return map;
    }

    public static void initAidAndRid(EMVOptV2 emvOptV2) {
        try {
            for (String aid : EMVAidRidParameter.getAidList()) {
                emvOptV2.addAid(aid);
            }
            for (String rid : EMVAidRidParameter.getRidList()) {
                emvOptV2.addCapk(rid);
            }
        } catch (RemoteException e) {
            LogUtil.e(TAG, "initAidAndRid failed: " + e.getMessage());
        }
    }

    public static void setTerminalParam(Map<String, String> configMap, EMVOptV2 emvOptV2) {
        try {
            emvOptV2.setTlvList(0, configMap.keySet().toArray(new String[0]), configMap.values().toArray(new String[0]));
        } catch (RemoteException e) {
            LogUtil.e(TAG, "setTerminalParam failed: " + e.getMessage());
        }
    }
}
