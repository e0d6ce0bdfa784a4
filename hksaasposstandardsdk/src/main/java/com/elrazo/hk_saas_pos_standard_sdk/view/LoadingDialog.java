package com.elrazo.hk_saas_pos_standard_sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * 描述：加载中对话框
 */
public class LoadingDialog extends Dialog {

    private final TextView messageView;

    public LoadingDialog(Context context, String msg) {
        super(context);
        messageView = new TextView(context);
        messageView.setPadding(48, 48, 48, 48);
        messageView.setText(msg);
        setContentView(messageView);
        setCancelable(false);
    }

    public void setMessage(String msg) {
        messageView.setText(msg);
    }
}
