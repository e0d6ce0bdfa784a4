package com.elrazo.hk_saas_pos_standard_sdk.http.thirdpart;

import android.util.Log;

/**
 * 描述：网络请求回调，在主线程回调
 */
public abstract class HttpCallback {

    public abstract void onSuccess(String resultDesc);

    public void onFailure(int code, String message) {
        Log.e("HttpCallback", "onFailure " + code + ": " + message);
    }
}
