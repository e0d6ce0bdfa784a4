/*
 * Adapts the shared controller contract to Landi terminals through one lazily created instance
 * that keeps the first context and a static callback; later getInstance calls may swap in a new
 * non-null callback. initDeviceSdk initializes the PBOC factory and binds the device service
 * through LandiDeviceManager, the same manager the serial-number and secret methods query.
 * consume, revoke and refund do not run transactions here: each starts LandiSwingCardActivity with
 * a "type" extra, and revoke and refund also pass the tradeId held by the RevokeData or RefundData
 * singleton, which must be filled before the call.
 */
package com.elrazo.hk_saas_pos_standard_sdk.controller;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elrazo.hk_saas_pos_standard_sdk.activity.LandiSwingCardActivity;
import com.elrazo.hk_saas_pos_standard_sdk.base.BaseController;
import com.elrazo.hk_saas_pos_standard_sdk.base.HkSdkCallback;
import com.elrazo.hk_saas_pos_standard_sdk.entity.RefundData;
import com.elrazo.hk_saas_pos_standard_sdk.entity.RevokeData;
import com.elrazo.hk_saas_pos_standard_sdk.device.landi.LandiDeviceManager;
import com.elrazo.hk_saas_pos_standard_sdk.utils.DeviceTypeEnum;
import com.landicorp.pbocengine.PBOCFactory;

public class LandiController  extends BaseController {

    private static String TAG = "LandiController";

    public static LandiController landiController;

    /**
     * Double-checked locking. Only the first call's context is kept; later calls ignore their
     * context and only replace the callback.
     */
    public static LandiController getInstance(Context context, HkSdkCallback hkSdkCallback) {
        if (landiController == null) {
            synchronized (LandiController.class) {
                if (landiController == null) {
                    Log.d(TAG, "landiController is null, creating");
                    landiController = new LandiController(context, hkSdkCallback);
                }
            }
        } else {
            landiController.setCallback(hkSdkCallback);
        }
        return landiController;
    }

    /**
     * hkSdkCallback is a static field inherited from the base class, so it is shared with every
     * other subclass. A null argument is ignored and the current callback stays.
     */
    private void setCallback(HkSdkCallback hkSdkCallback) {
        if (hkSdkCallback != null) {
            LandiController.hkSdkCallback = hkSdkCallback;
        }
    }

    private LandiController(Context context, HkSdkCallback hkSdkCallback) {
        this.context = context;
        LandiController.hkSdkCallback = hkSdkCallback;
    }

    @Override
    public boolean initDeviceSdk() {
        // The PBOC factory is initialized before the device service is bound.
        PBOCFactory.init(context);
        try {
            if (LandiDeviceManager.getInstance().bindDeviceService(context)) {
                // onInitSuccess fires only when bindDeviceService returns true. The returned value
                // is read separately from isDeviceServiceBinded. Any exception returns false
                // without an error callback.
                hkSdkCallback.onInitSuccess();
            }
            return LandiDeviceManager.getInstance().isDeviceServiceBinded();
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void initDeviceType() {
        deviceTypeEnum = DeviceTypeEnum.LANDI;
    }

    @Override
    public byte[] getDeviceSnByteArrData() {
        String tusn = LandiDeviceManager.getInstance().getDeviceSn();
        // getBytes uses the platform default charset.
        return tusn.getBytes();
    }

    @Override
    public String getTerminalSn() {
        return LandiDeviceManager.getInstance().getDeviceSn();
    }

    @Override
    public void consume(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, LandiSwingCardActivity.class);
        intent.putExtra("type","consume");
        context.startActivity(intent);
    }

    @Override
    protected void revoke(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, LandiSwingCardActivity.class);
        intent.putExtra("type","consume_revoke");
        intent.putExtra("tradeId", RevokeData.getInstance().tradeId);
        context.startActivity(intent);
    }

    @Override
    protected void refund(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, LandiSwingCardActivity.class);
        intent.putExtra("type","refund");
        intent.putExtra("tradeId", RefundData.getInstance().tradeId);
        context.startActivity(intent);
    }

    @Override
    protected String getSecret(String random) {
        byte[] buffer = random.getBytes();
        // The random's bytes are passed to getTUSN with index 0. The MAC of the result is both
        // pushed to the callback and returned.
        String secretText = LandiDeviceManager.getInstance().getPinPad().getTUSN(0, buffer).getMac();
        hkSdkCallback.onGetSecretText(secretText);
        return secretText;
    }

}
