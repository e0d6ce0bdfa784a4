package com.elrazo.hk_saas_pos_standard_sdk.utils;

public class AppConfig {

    public enum ConsumeType {
        CONSUME
    }

    public static class EMV {
        /**
         * 内核请求输入的金额（分）
         */
        public static int amt;
        public static String pan;
    }
}
