package com.elrazo.hk_saas_pos_standard_sdk.device.sunmi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class Utility {

    public static String null2String(String str) {
        return str == null ? "" : str;
    }

    public static void showToast(String msg, Context context) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
    }
}
