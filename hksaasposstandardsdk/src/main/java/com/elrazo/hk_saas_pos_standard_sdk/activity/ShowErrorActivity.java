/*
 * Shows an error page built from the intent extras "msg", "code" and "type", and closes through
 * finishShow.
 */
package com.elrazo.hk_saas_pos_standard_sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrazo.hk_saas_pos_standard_sdk.R;
import com.elrazo.hk_saas_pos_standard_sdk.base.BaseSdkActivity;

public class ShowErrorActivity extends BaseSdkActivity {
    private TextView errorTipTV;
    private TextView errorMsgTV;
    private ImageView iv_errorTipTV;
    private String type;

    private String errorMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        errorMsgTV = this.findViewById(R.id.errorMsgTV);
        errorTipTV = this.findViewById(R.id.errorTipTV);
        iv_errorTipTV = this.findViewById(R.id.iv_errorTipTV);

        Intent intent = getIntent();
        type = intent.getStringExtra("type");

        String errorCode = intent.getStringExtra("code");
        errorMsg = intent.getStringExtra("msg");

        // A missing message is treated as empty so the contains check and setText below don't
        // fail.
        if (errorMsg == null) {
            errorMsg = "";
        }

        // Only the English connection-failure phrase is replaced with Chinese; other text passes
        // unchanged.
        if (errorMsg.contains("Failed to connect to")) {
            errorMsg = errorMsg.replace("Failed to connect to", "连接失败");
        }

        // E.g. msg "超时" with code "504" displays as 超时[504]; an empty or missing code shows the
        // message alone.
        if (!TextUtils.isEmpty(errorCode)) {
            errorMsgTV.setText(errorMsg + "[" + errorCode + "]");
        } else {
            errorMsgTV.setText(errorMsg);
        }

        // Any non-empty type switches the headline to 交易失败; otherwise the layout's own text stays.
        if (!TextUtils.isEmpty(type)) {
            errorTipTV.setText("交易失败");
        }
    }


    @Override
    protected int getContentView() {
        return R.layout.activity_show_error;
    }

    @Override
    protected void finishActivity() {
        super.finish();
    }

    /**
     * The single View parameter fits the signature of a layout onClick handler.
     */
    public void finishShow(View view) {
        finishActivity();
    }
}
