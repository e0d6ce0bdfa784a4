/*
 * Adapts the shared controller contract to Sunmi terminals. initDeviceSdk binds the payment kernel
 * and then the inner printer service. Because && short-circuits, the printer is bound only when
 * initPaySDK returns true. The kernel's option handles arrive later in onConnectPaySDK and are
 * cleared in onDisconnectPaySDK. The serial-number, secret and buzzer methods all read through
 * basicOptV2 or securityOptV2, so they depend on that connection. Transactions are handed to
 * SunmiSwingCardActivity as intents with a "type" extra and, for revoke and refund, the tradeId
 * from RevokeData or RefundData.
 */
package com.elrazo.hk_saas_pos_standard_sdk.controller;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.elrazo.hk_saas_pos_standard_sdk.activity.SunmiSwingCardActivity;
import com.elrazo.hk_saas_pos_standard_sdk.base.BaseController;
import com.elrazo.hk_saas_pos_standard_sdk.base.HkSdkCallback;
import com.elrazo.hk_saas_pos_standard_sdk.entity.RefundData;
import com.elrazo.hk_saas_pos_standard_sdk.entity.RevokeData;
import com.elrazo.hk_saas_pos_standard_sdk.utils.Base64Utils;
import com.elrazo.hk_saas_pos_standard_sdk.utils.ByteUtil;
import com.elrazo.hk_saas_pos_standard_sdk.utils.DeviceTypeEnum;
import com.elrazo.hk_saas_pos_standard_sdk.utils.EmvUtil;
import com.elrazo.hk_saas_pos_standard_sdk.utils.LogUtil;
import com.elrazo.hk_saas_pos_standard_sdk.utils.SDKErrorTypeEnum;
import com.elrazo.hk_saas_pos_standard_sdk.utils.ThreadPoolUtil;
import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterException;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

import sunmi.paylib.SunmiPayKernel;

public class SunmiController extends BaseController {

    private static String TAG = "SunmiController";

    public static SunmiController sunmiController;

    /**
     * This class declares its own context field, set by the constructor. The two bind methods use
     * it.
     */
    private Context context;

    public static SunmiController getInstance(Context context, HkSdkCallback hkSdkCallback) {
        if (sunmiController == null) {
            synchronized (SunmiController.class) {
                if (sunmiController == null) {
                    Log.d(TAG, "SunmiController is null, creating");
                    sunmiController = new SunmiController(context, hkSdkCallback);
                }
            }
        } else {
            sunmiController.setCallback(hkSdkCallback);
        }
        return sunmiController;
    }

    public void setCallback(HkSdkCallback hkSdkCallback) {
        if (hkSdkCallback != null) {
            SunmiController.hkSdkCallback = hkSdkCallback;
        }
    }

    private SunmiController(Context context, HkSdkCallback hkSdkCallback) {
        this.context = context;
        SunmiController.hkSdkCallback = hkSdkCallback;
    }

    @Override
    public boolean initDeviceSdk() {
        // A true result means both bind calls returned true. The option handles are still only set
        // once onConnectPaySDK runs.
        return bindPaySDKService() && bindPrintService();
    }

    @Override
    public void initDeviceType() {
        deviceTypeEnum = DeviceTypeEnum.SUNMI;
    }

    @Override
    public byte[] getDeviceSnByteArrData() {
        try {
            // basicOptV2 is assigned in onConnectPaySDK. On a RemoteException this returns null
            // without calling the error callback.
            String tusn = basicOptV2.getSysParam("TUSN");
            return tusn.getBytes(StandardCharsets.UTF_8);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getTerminalSn() {
        try {
            return basicOptV2.getSysParam("TUSN");
        } catch (RemoteException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public void consume(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SunmiSwingCardActivity.class);
        intent.putExtra("type","consume");
        context.startActivity(intent);
    }

    @Override
    protected void revoke(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SunmiSwingCardActivity.class);
        intent.putExtra("type","consume_revoke");
        intent.putExtra("tradeId", RevokeData.getInstance().tradeId);
        context.startActivity(intent);
    }

    @Override
    protected void refund(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SunmiSwingCardActivity.class);
        intent.putExtra("type","refund");
        intent.putExtra("tradeId", RefundData.getInstance().tradeId);
        context.startActivity(intent);
    }

    @Override
    protected String getSecret(String random) {
        String secret_text = "";
        try {
            // getTUSNEncryptData fills this four-byte buffer.
            byte[] dataOut = new byte[4];
            securityOptV2.getTUSNEncryptData(random,dataOut);
            // The bytes become hex text, and that text, not the raw bytes, is Base64-encoded with
            // UTF-8 before it is handed to the callback.
            secret_text = ByteUtil.bytes2HexStr(dataOut);
            secret_text = Base64Utils.encode(secret_text.getBytes(StandardCharsets.UTF_8));
            hkSdkCallback.onGetSecretText(secret_text);
        } catch (RemoteException e) {
            e.printStackTrace();
            handleCallback(SDKErrorTypeEnum.SECRETTEXT_IS_NULL);
            secret_text = "";
        }
        return secret_text;
    }

    public boolean bindPaySDKService(){
        SunmiPayKernel payKernel = SunmiPayKernel.getInstance();
        // The boolean comes straight from initPaySDK. The handles and the init callback come later
        // through ConnectCallback.
        return payKernel.initPaySDK(context, new SunmiPayKernel.ConnectCallback() {
            @Override
            public void onConnectPaySDK() {
                LogUtil.e(TAG, "onConnectPaySDK...");
                // These handles are shared base-class fields that the serial, secret and buzzer
                // methods read.
                emvOptV2 = payKernel.mEMVOptV2;
                basicOptV2 = payKernel.mBasicOptV2;
                pinPadOptV2 = payKernel.mPinPadOptV2;
                readCardOptV2 = payKernel.mReadCardOptV2;
                securityOptV2 = payKernel.mSecurityOptV2;
                taxOptV2 = payKernel.mTaxOptV2;
                etcOptV2 = payKernel.mETCOptV2;
                printerOptV2 = payKernel.mPrinterOptV2;
                connectPaySDK = true;
                // Success is reported as soon as the kernel connects, before the background EMV
                // setup below has finished.
                hkSdkCallback.onInitSuccess();

                // The config map is built on the callback thread and then captured by the
                // background task.
                Map<String, String> configMap = EmvUtil.getConfig("China");

                // On a cached-pool thread, AID and RID are loaded first, then the terminal
                // parameters are applied, and only then is the buzzer turned off.
                ThreadPoolUtil.executeInCachePool(() -> {
                    EmvUtil.initAidAndRid(emvOptV2);
                    EmvUtil.setTerminalParam(configMap,emvOptV2);
                    setBuzzerEnable(false);
                });
            }

            @Override
            public void onDisconnectPaySDK() {
                // Every handle is set to null, so calls made after a disconnect find null handles
                // until the kernel connects again.
                connectPaySDK = false;
                emvOptV2 = null;
                basicOptV2 = null;
                pinPadOptV2 = null;
                readCardOptV2 = null;
                securityOptV2 = null;
                taxOptV2 = null;
                etcOptV2 = null;
                printerOptV2 = null;
            }
        });
    }

    /**
     * Read-modify-write on the "Reserved" JSON so that other keys survive. For example, {"x":1}
     * with enable false becomes {"x":1,"buzzer":0}, and an empty value becomes {"buzzer":0}. Any
     * exception, including a JSON parse error, is printed and swallowed.
     */
    public void setBuzzerEnable(boolean enable) {
        try {
            JSONObject jobj = new JSONObject();
            String jsonStr = basicOptV2.getSysParam("Reserved");
            if (!TextUtils.isEmpty(jsonStr)) {
                jobj = new JSONObject(jsonStr);
            }
            jobj.put("buzzer", enable ? 1 : 0);
            basicOptV2.setSysParam("Reserved", jobj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean bindPrintService(){
        try {
            // The result of bindService is returned. The printer service reference is set only
            // when onConnected fires and is set back to null on disconnect.
            return InnerPrinterManager.getInstance().bindService(context, new InnerPrinterCallback() {
                @Override
                protected void onConnected(SunmiPrinterService service) {
                    sunmiPrinterService = service;
                }

                @Override
                protected void onDisconnected() {
                    sunmiPrinterService = null;
                }
            });
        } catch (InnerPrinterException e) {
            e.printStackTrace();
            // Only an InnerPrinterException is turned into false here; other exceptions propagate.
            return false;
        }

    }
}
