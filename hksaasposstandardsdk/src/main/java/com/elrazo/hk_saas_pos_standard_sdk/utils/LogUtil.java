package com.elrazo.hk_saas_pos_standard_sdk.utils;

import android.util.Log;

import com.elrazo.hk_saas_pos_standard_sdk.BuildConfig;

public class LogUtil {

    public static void e(String tag, String msg) {
        if (BuildConfig.LEO_DEBUG) {
            Log.e(tag, msg);
        }
    }
}
