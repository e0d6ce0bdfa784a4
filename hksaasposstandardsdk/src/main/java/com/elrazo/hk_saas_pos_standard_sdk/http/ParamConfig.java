package com.elrazo.hk_saas_pos_standard_sdk.http;

/**
 * 描述：运行时参数
 */
public class ParamConfig {

    public static String ACCESSID;
    public static String ACCESSKEY;
    /**
     * 经度和纬度，"+0" 表示无定位
     */
    public static String WifiAddress = "+0和+0";
    /**
     * 签名图片文件名（外部存储根目录）
     */
    public static String imageName = "testImageName";
    public static String limit_pay;
    public static String remarksInfo;
    public static String remarksInfo2;
    private static String doubleExcemptionStatus;
    private static String doubleExcemptionLimit;

    public static void setDoubleExcemptionStatus(String status) {
        doubleExcemptionStatus = status;
    }

    public static void setDoubleExcemptionLimit(String limit) {
        doubleExcemptionLimit = limit;
    }
}
