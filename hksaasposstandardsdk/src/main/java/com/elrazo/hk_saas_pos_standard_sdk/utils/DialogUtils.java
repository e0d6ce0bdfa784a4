package com.elrazo.hk_saas_pos_standard_sdk.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 描述：自定义布局对话框，在主线程显示
 */
public class DialogUtils {

    public interface CustomDialogCallback {
        /**
         * @param result 0 确定，-1 取消
         */
        void onResult(int result, View contentView);
    }

    public static void createCustomDialog(Context context, String title, String message, int layoutResId,
                                          CustomDialogCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            View contentView = LayoutInflater.from(context).inflate(layoutResId, null);
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setView(contentView)
                    .setCancelable(false)
                    .setPositiveButton("确定", (dialog, which) -> callback.onResult(0, contentView))
                    .setNegativeButton("取消", (dialog, which) -> callback.onResult(-1, contentView))
                    .show();
        });
    }
}
