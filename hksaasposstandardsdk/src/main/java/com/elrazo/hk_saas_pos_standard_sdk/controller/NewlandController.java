/*
 * Adapts the shared controller contract to Newland terminals with a lazily created singleton that
 * keeps the first context and a replaceable static callback. initDeviceSdk creates a DeviceService
 * with the context and current callback and connects it. The serial-number and secret methods then
 * read through DeviceService's static accessors. A RemoteException in these reads is reported
 * through handleCallback with an error type, and the method returns null or an empty string
 * instead of throwing. Transactions are handed to NewlandSwingCardActivity as intents whose "type"
 * extra selects consume, revoke or refund; revoke and refund also pass the tradeId from RevokeData
 * or RefundData.
 */
package com.elrazo.hk_saas_pos_standard_sdk.controller;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import com.elrazo.hk_saas_pos_standard_sdk.activity.NewlandSwingCardActivity;
import com.elrazo.hk_saas_pos_standard_sdk.base.BaseController;
import com.elrazo.hk_saas_pos_standard_sdk.base.HkSdkCallback;
import com.elrazo.hk_saas_pos_standard_sdk.entity.RefundData;
import com.elrazo.hk_saas_pos_standard_sdk.entity.RevokeData;
import com.elrazo.hk_saas_pos_standard_sdk.device.newland.DeviceService;
import com.elrazo.hk_saas_pos_standard_sdk.utils.DeviceTypeEnum;
import com.elrazo.hk_saas_pos_standard_sdk.utils.SDKErrorTypeEnum;
import com.newland.aidl.deviceInfo.AidlDeviceInfo;

import java.nio.charset.StandardCharsets;

public class NewlandController extends BaseController {

    private static String TAG = "NewlandController";

    private static NewlandController newlandController;

    private DeviceService deviceService;
    private AidlDeviceInfo deviceInfo;

    /**
     * Only the first call's context is kept. Later calls only replace the callback, and only when
     * the new one is non-null.
     */
    public static NewlandController getInstance(Context context, HkSdkCallback hkSdkCallback) {
        if (newlandController == null) {
            synchronized (NewlandController.class) {
                if (newlandController == null) {
                    Log.d(TAG, "newlandController is null, creating");
                    newlandController = new NewlandController(context, hkSdkCallback);
                }
            }
        } else {
            newlandController.setCallback(hkSdkCallback);
        }
        return newlandController;
    }

    /**
     * This writes the static field shared through the base class, so it also changes the callback
     * seen by other subclasses.
     */
    public void setCallback(HkSdkCallback hkSdkCallback) {
        if (hkSdkCallback != null) {
            NewlandController.hkSdkCallback = hkSdkCallback;
        }
    }

    private NewlandController(Context context, HkSdkCallback hkSdkCallback) {
        this.context = context;
        NewlandController.hkSdkCallback = hkSdkCallback;
    }

    @Override
    public boolean initDeviceSdk() {
        // Each call builds a fresh DeviceService. A repeated init therefore connects again and
        // passes whatever callback is current at that moment.
        deviceService = new DeviceService(context,hkSdkCallback);
        return deviceService.connect();
    }

    @Override
    public void initDeviceType() {
        deviceTypeEnum = DeviceTypeEnum.NEWLAND;
    }

    @Override
    public byte[] getDeviceSnByteArrData() {
        try {
            // The device info is fetched anew on every call, and the field keeps only the last
            // result.
            deviceInfo = DeviceService.getDeviceInfo();
            String tusn = deviceInfo.getTUSN();
            // The charset is fixed to UTF-8, so the bytes do not depend on the platform default.
            return tusn.getBytes(StandardCharsets.UTF_8);
        } catch (RemoteException e) {
            e.printStackTrace();
            handleCallback(SDKErrorTypeEnum.QUERY_DEVICE_DATA_ERROR);
            // On failure the error callback fires first and then null is returned, so callers must
            // check for null.
            return null;
        }
    }

    @Override
    public String getTerminalSn() {
        try {
            deviceInfo = DeviceService.getDeviceInfo();
            return deviceInfo.getTUSN();
        } catch (RemoteException e) {
            e.printStackTrace();
            handleCallback(SDKErrorTypeEnum.QUERY_DEVICE_DATA_ERROR);
            // On failure this returns an empty string rather than null after reporting
            // QUERY_DEVICE_DATA_ERROR.
            return "";
        }
    }

    @Override
    public void consume(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, NewlandSwingCardActivity.class);
        intent.putExtra("type","consume");
        context.startActivity(intent);
    }

    @Override
    protected void revoke(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, NewlandSwingCardActivity.class);
        intent.putExtra("type","consume_revoke");
        intent.putExtra("tradeId", RevokeData.getInstance().tradeId);
        context.startActivity(intent);
    }

    @Override
    protected void refund(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, NewlandSwingCardActivity.class);
        intent.putExtra("type","refund");
        intent.putExtra("tradeId", RefundData.getInstance().tradeId);
        context.startActivity(intent);
    }

    @Override
    protected String getSecret(String random) {
        String secret_text = "";
        try {
            // The encrypted data from getTusnInfo(random) goes to onGetSecretText only when the
            // call succeeds. On a RemoteException, SECRETTEXT_IS_NULL is reported and "" is
            // returned.
            secret_text = DeviceService.getPinpad().getTusnInfo(random).getEncryptedData();
            hkSdkCallback.onGetSecretText(secret_text);
        } catch (RemoteException e) {
            e.printStackTrace();
            handleCallback(SDKErrorTypeEnum.SECRETTEXT_IS_NULL);
            secret_text = "";
        }
        return secret_text;
    }

}
