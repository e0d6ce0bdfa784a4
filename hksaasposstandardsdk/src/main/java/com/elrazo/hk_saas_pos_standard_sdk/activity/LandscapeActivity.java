package com.elrazo.hk_saas_pos_standard_sdk.activity;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.elrazo.hk_saas_pos_standard_sdk.R;
import com.elrazo.hk_saas_pos_standard_sdk.base.BaseSdkActivity;
import com.elrazo.hk_saas_pos_standard_sdk.http.ParamConfig;
import com.elrazo.hk_saas_pos_standard_sdk.http.UrlConfig;
import com.elrazo.hk_saas_pos_standard_sdk.view.SignatureView;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 描述：持卡人签名（横屏），确认后保存签名图片
 */
public class LandscapeActivity extends BaseSdkActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.btn_confirm).setOnClickListener(v -> saveSignature());
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_landscape;
    }

    @Override
    protected void finishActivity() {
        finish();
    }

    /**
     * 签名保存为 UrlConfig.path1 + ParamConfig.imageName + ".jpg"
     */
    private void saveSignature() {
        SignatureView signatureView = findViewById(R.id.signature);
        try (FileOutputStream out = new FileOutputStream(UrlConfig.path1 + ParamConfig.imageName + ".jpg")) {
            signatureView.getSignature().compress(Bitmap.CompressFormat.JPEG, 100, out);
            setResult(RESULT_OK);
        } catch (IOException e) {
            e.printStackTrace();
        }
        finishActivity();
    }
}
