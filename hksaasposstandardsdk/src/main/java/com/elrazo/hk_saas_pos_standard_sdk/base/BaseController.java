/*
 * Defines the shared flow of a payment-terminal SDK, leaving device-specific work to subclasses.
 * After init() sets the device type and SDK, toDeviceSignIn() encrypts the device SN bytes and
 * asks the server for an accessid and keys. Those are stored in SharedPreferences and static
 * config, and the reply then triggers the terminal-SN sign-in request. getMerchantInfo() needs the
 * stored accessid from that sign-in. toConsume, toRefund and toRevoke check the caller's map, copy
 * the fields into singleton data holders and hand off to the subclass. Every result and error goes
 * to the static hkSdkCallback, so it must be set before any call.
 */
package com.elrazo.hk_saas_pos_standard_sdk.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.elrazo.hk_saas_pos_standard_sdk.device.landi.LandiDeviceManager;
import com.elrazo.hk_saas_pos_standard_sdk.entity.ConsumeData;
import com.elrazo.hk_saas_pos_standard_sdk.entity.RefundData;
import com.elrazo.hk_saas_pos_standard_sdk.entity.RevokeData;
import com.elrazo.hk_saas_pos_standard_sdk.http.HttpManager;
import com.elrazo.hk_saas_pos_standard_sdk.http.ParamConfig;
import com.elrazo.hk_saas_pos_standard_sdk.http.UrlConfig;
import com.elrazo.hk_saas_pos_standard_sdk.http.thirdpart.HttpCallback;
import com.elrazo.hk_saas_pos_standard_sdk.http.thirdpart.OkHttpUtils;
import com.elrazo.hk_saas_pos_standard_sdk.utils.AppUtils;
import com.elrazo.hk_saas_pos_standard_sdk.utils.Base64Utils;
import com.elrazo.hk_saas_pos_standard_sdk.utils.DeviceTypeEnum;
import com.elrazo.hk_saas_pos_standard_sdk.utils.RSAUtils;
import com.elrazo.hk_saas_pos_standard_sdk.utils.SDKErrorTypeEnum;
import com.elrazo.hk_saas_pos_standard_sdk.utils.SharedPreferencesHelper;
import com.sunmi.pay.hardware.aidlv2.emv.EMVOptV2;
import com.sunmi.pay.hardware.aidlv2.etc.ETCOptV2;
import com.sunmi.pay.hardware.aidlv2.pinpad.PinPadOptV2;
import com.sunmi.pay.hardware.aidlv2.print.PrinterOptV2;
import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;
import com.sunmi.pay.hardware.aidlv2.security.SecurityOptV2;
import com.sunmi.pay.hardware.aidlv2.system.BasicOptV2;
import com.sunmi.pay.hardware.aidlv2.tax.TaxOptV2;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import java.security.PublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public abstract class BaseController {
    public SharedPreferencesHelper SPInstance;
    /**
     * Static, so one callback serves every controller instance and BaseSdkActivity; any error path
     * throws NullPointerException if it is still null.
     */
    public static HkSdkCallback hkSdkCallback;
    public DeviceTypeEnum deviceTypeEnum;
    public HttpManager httpManager;
    public String terminalSn;
    public Context context;
    /**
     * sunmi存储设备sn数据
     */
    private byte[] byteArrSn = null;
    /**
     * Nothing in this class assigns these device handles or connectPaySDK; they stay null or false
     * unless a subclass sets them.
     */
    public BasicOptV2 basicOptV2;
    public ReadCardOptV2 readCardOptV2;
    public PinPadOptV2 pinPadOptV2;
    public SecurityOptV2 securityOptV2;
    public EMVOptV2 emvOptV2;
    public TaxOptV2 taxOptV2;
    public ETCOptV2 etcOptV2;
    public PrinterOptV2 printerOptV2;
    public SunmiPrinterService sunmiPrinterService;
    public boolean connectPaySDK;

    /**
     * 初始化设备类型
     */
    protected abstract void initDeviceType();

    /**
     * 初始化设备SDK
     *
     * @return
     */
    protected abstract boolean initDeviceSdk();


    /**
     * 取设备sn数据，仅sunmi设备需要，android sdk不用该操作，直接返回null即可
     *
     * @return
     */
    protected abstract byte[] getDeviceSnByteArrData();


    /****
     * 获得设备sn号 各设备获得方式不同
     * @return
     */
    protected abstract String getTerminalSn();

    /**
     * initDeviceType runs first because toDeviceSignIn later reads deviceTypeEnum for the public
     * key and firm; the boolean from initDeviceSdk is not checked here.
     */
    public void init(Context context) {
        this.context = context;
        initDeviceType();
        initDeviceSdk();
    }

    /**
     * 三联签到
     *
     * @param context
     */
    public void toDeviceSignIn(Context context) {

        // Order matters: SPInstance and httpManager must exist before getAccessId, whose callback
        // writes preferences and calls httpManager. Any exception during setup or encryption is
        // reported as DEVICE_KEY_INIT_ERROR.
        try {
            //初始化本地存储类
            this.SPInstance = SharedPreferencesHelper.getInstance(context);
            byteArrSn = getDeviceSnByteArrData();
            httpManager = HttpManager.getInstance(context, hkSdkCallback, this.deviceTypeEnum, this);
            /**
             * 加密后取accessId，调用三联接口
             */
            PublicKey publicKey = AppUtils.loadPublicKey(this.deviceTypeEnum.pubKey());
            // The SN bytes come from the subclass and are encrypted with the device type's public
            // key, then Base64-encoded for the request.
            byte[] encryptByte = AppUtils.encryptData(byteArrSn, publicKey);

            /**
             * 请求三联
             */
            getAccessId(Base64Utils.encode(encryptByte));
        } catch (Exception e) {
            e.printStackTrace();
            handleCallback(SDKErrorTypeEnum.DEVICE_KEY_INIT_ERROR);
        }

    }


    /**
     * 交易查询
     *
     * @param outTradeNo
     */
    public void queryCardPayDetail(String outTradeNo) {

        // Uses the context stored by init(); the result string is passed to the callback unparsed,
        // and any HTTP failure becomes SDK_SYSTEM_ERROR.
        HttpManager.getInstance(context).queryCardPayDetailForOutTradeNo(outTradeNo, new HttpCallback() {
            @Override
            public void onSuccess(String resultDesc) {
                //交易查询
                hkSdkCallback.onGetCardPayDetail(resultDesc);
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                handleCallback(SDKErrorTypeEnum.SDK_SYSTEM_ERROR);
            }
        });

    }


    /****
     * 获取终端商户绑定信息
     */
    public void getMerchantInfo() {
        // SPInstance is assigned only in toDeviceSignIn, so calling this before sign-in throws
        // NullPointerException rather than reporting an error.
        String accessid = SPInstance.get("accessid", "");
        if (accessid.equals("")) {
            handleCallback(SDKErrorTypeEnum.ACCESSID_IS_NULL_ERROR);
        } else {
            // TreeMap keeps the keys in sorted order (accessid, sn), so calcSign always sees the
            // parameters in the same order.
            Map<String, String> params = new TreeMap<>();
            params.put("accessid", SPInstance.get("accessid", ""));
            params.put("sn", terminalSn);
            String sign = AppUtils.calcSign(params);
            // The sign is added after it is computed, so it is never part of its own input.
            params.put("sign", sign);
            Gson gson = new Gson();
            String jsonParam = gson.toJson(params);
            OkHttpUtils.postAync(UrlConfig.QueryTerminalSn2, jsonParam, new HttpCallback() {
                @Override
                public void onSuccess(String resultDesc) {

                    try {
                        JSONObject jsonObject = new JSONObject(resultDesc);
                        int error_code = jsonObject.getInt("return_code");
                        Log.e("sdklog", "error_code " + error_code);
                        // 10000 is the only success code handled; any other code is passed through
                        // with the server's return_msg.
                        if (error_code == 10000) {
                            //成功
                            if (!jsonObject.isNull("pn")) {
                                SPInstance.put("TERMINAL_SN", terminalSn);
                                SPInstance.put("PN", jsonObject.get("pn").toString());
                            }
                            if (!jsonObject.isNull("merch_no"))
                                SPInstance.put("MERCH_NO", jsonObject.get("merch_no").toString());
                            if (!jsonObject.isNull("merch_name"))
                                SPInstance.put("MERCH_NAME", jsonObject.get("merch_name").toString());
                            if (!jsonObject.isNull("merch_short_name"))
                                SPInstance.put("MERCH_SHORT_NAME", jsonObject.get("merch_short_name").toString());
                            if (!jsonObject.isNull("shop_name"))
                                SPInstance.put("SHOP_NAME", jsonObject.get("shop_name").toString());
                            // The callback map is read back from preferences, not from the reply,
                            // so absent fields show the earlier stored value or "".
                            Map<String, Object> map = new HashMap<>();
                            map.put("pn", SPInstance.get("PN", ""));
                            map.put("sn", terminalSn);
                            map.put("merch_no", SPInstance.get("MERCH_NO", ""));
                            map.put("merch_name", SPInstance.get("MERCH_NAME", ""));
                            map.put("merch_short_name", SPInstance.get("MERCH_SHORT_NAME", ""));
                            map.put("shop_name", SPInstance.get("SHOP_NAME", ""));

                            hkSdkCallback.onGetMerchantInfo(map);
                        } else {
                            //错误
                            String return_msg = jsonObject.getString("return_msg");
                            hkSdkCallback.onError(error_code + "", return_msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Covers malformed JSON or a missing return_code or return_msg, all
                        // reported as QUERY_DEVICE_DATA_ERROR.
                        handleCallback(SDKErrorTypeEnum.QUERY_DEVICE_DATA_ERROR);
                    }

                }

                @Override
                public void onFailure(int code, String message) {
                    super.onFailure(code, message);
                    Log.e("sdklog", "onFailure 获取SN号失败: " + message);
                    handleCallback(SDKErrorTypeEnum.SDK_SYSTEM_ERROR);
                }
            });
        }
    }

    /**
     * 内部逻辑
     *
     * @param base64_sn
     */

    private void getAccessId(String base64_sn) {
        // Sends the encrypted SN with the device type's firm; a 10000 reply chains straight into
        // the terminal-SN sign-in, so both steps finish asynchronously.
        httpManager.queryAccessidDownload(base64_sn, this.deviceTypeEnum.firm(), new HttpCallback() {
            @Override
            public void onSuccess(String resultDesc) {
                try {
                    JSONObject jsonObject = new JSONObject(resultDesc);
                    int error_code = jsonObject.getInt("return_code");
                    if (error_code == 10000) {
                        // transferkey, accessid and accesskey are each Base64-decoded and
                        // decrypted with deviceTypeEnum.pubKey(). The accesskey goes both to
                        // preferences and to the static ParamConfig.ACCESSKEY.
                        LandiDeviceManager.TRANSMIT_KEY = new String(RSAUtils.decryptByPrivateKey(Base64Utils.decode(jsonObject.getString("transferkey")), deviceTypeEnum.pubKey()));
                        SPInstance.put("accessid", new String(RSAUtils.decryptByPrivateKey(Base64Utils.decode(jsonObject.getString("accessid")), deviceTypeEnum.pubKey())));
                        SPInstance.put("accesskey", new String(RSAUtils.decryptByPrivateKey(Base64Utils.decode(jsonObject.getString("accesskey")), deviceTypeEnum.pubKey())));
                        ParamConfig.ACCESSKEY = new String(RSAUtils.decryptByPrivateKey(Base64Utils.decode(jsonObject.getString("accesskey")), deviceTypeEnum.pubKey()));

                        /**
                         * 获取设备sn号
                         */
                        terminalSn = getTerminalSn();

                        // Runs only after the keys are stored and the SN is read from the
                        // subclass, so the sign-in request can use them.
                        httpManager.queryTerminalSNtoSign(terminalSn);
                    } else {
                        // A non-success reply sends the numeric code as a string with a fixed
                        // message; nothing is stored.
                        hkSdkCallback.onError(error_code + "", "accessId获取失败");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    handleCallback(SDKErrorTypeEnum.DEVICE_KEY_INIT_ERROR);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                handleCallback(SDKErrorTypeEnum.SDK_SYSTEM_ERROR);
            }
        });
    }

    /**
     * dbase callback
     *
     * @param sdkErrorTypeEnum
     */
    public void handleCallback(SDKErrorTypeEnum sdkErrorTypeEnum) {
        // Turns an SDKErrorTypeEnum into the code and message pair of onError.
        hkSdkCallback.onError(sdkErrorTypeEnum.errorCode(), sdkErrorTypeEnum.errorMsg());
    }

    /**
     * 消费
     *
     * @param consumeParam doing
     */

    public void toConsume(Context context, Map<String, Object> consumeParam) {
        // Checks stop at the first failure and report one error each, so the caller gets exactly
        // one onError and consume() is never reached.
        if (consumeParam == null) {
            handleCallback(SDKErrorTypeEnum.CONSUME_PARAM_IS_NULL);
            return;
        }

        // Values are cast straight to String, so a non-String value throws ClassCastException,
        // which is not caught here.
        String outTradeNo = (String) consumeParam.get("outTradeNo");
        if (TextUtils.isEmpty(outTradeNo)) {
            handleCallback(SDKErrorTypeEnum.CONSUME_OUTTRADENO_IS_NULL);
            return;
        }

        String totalAmount = (String) consumeParam.get("totalAmount");
        if (TextUtils.isEmpty(totalAmount)) {
            handleCallback(SDKErrorTypeEnum.CONSUME_AMOUNT_IS_NULL);
            return;
        }
        // An amount that fails validation is reported with the same code as a missing one, for
        // example "" and "abc" both give CONSUME_AMOUNT_IS_NULL.
        if (!AppUtils.validateAmount(totalAmount)) {
            handleCallback(SDKErrorTypeEnum.CONSUME_AMOUNT_IS_NULL);
            return;
        }

        String remark = (String) consumeParam.get("remark");
        String notifyUrl = (String) consumeParam.get("notifyUrl");
        String ledger_flag = (String) consumeParam.get("ledger_flag");
        ArrayList<Map> ledger_relation = (ArrayList) consumeParam.get("ledger_relation");
        String printFlag = (String) consumeParam.get("printFlag");

        // The order fields go into the ConsumeData singleton, which consume() reads. A later
        // toConsume overwrites them, including optional fields set to null when absent.
        ConsumeData.getInstance().outTradeNo = outTradeNo;
        ConsumeData.getInstance().totalAmount = totalAmount;
        ConsumeData.getInstance().remark = remark;
        ConsumeData.getInstance().notifyUrl = notifyUrl;
        ConsumeData.getInstance().ledger_flag = ledger_flag;
        ConsumeData.getInstance().ledger_relation = ledger_relation;
        ConsumeData.getInstance().printFlag = printFlag;
        consume(context);

    }

    /**
     * 设备厂商处理消费
     *
     * @param context
     */
    protected abstract void consume(Context context);


    /**
     * 退货
     *
     * @param refundParam
     */

    public void toRefund(Context context, Map<String, Object> refundParam) {
        // Checks run in order outTradeNo, refundAmount present, tradeId, then amount format; a
        // missing outTradeNo reports CONSUME_OUTTRADENO_IS_NULL.
        if (refundParam == null) {
            handleCallback(SDKErrorTypeEnum.REFUND_PARAM_IS_NULL);
            return;
        }

        String outTradeNo = (String) refundParam.get("outTradeNo");
        if (TextUtils.isEmpty(outTradeNo)) {
            handleCallback(SDKErrorTypeEnum.CONSUME_OUTTRADENO_IS_NULL);
            return;
        }

        String refundAmount = (String) refundParam.get("refundAmount");
        if (TextUtils.isEmpty(refundAmount)) {
            handleCallback(SDKErrorTypeEnum.REFUND_AMOUNT_IS_NULL);
            return;
        }

        String tradeId = (String) refundParam.get("tradeId");
        if (TextUtils.isEmpty(tradeId)) {
            handleCallback(SDKErrorTypeEnum.REFUND_TRADEID_IS_NULL);
            return;
        }

        if (!AppUtils.validateAmount(refundAmount)) {
            handleCallback(SDKErrorTypeEnum.REFUND_AMOUNT_IS_NULL);
            return;
        }

        String remark = (String) refundParam.get("remark");
        String notifyUrl = (String) refundParam.get("notifyUrl");
        String printFlag = (String) refundParam.get("printFlag");

        // refund() reads these from the RefundData singleton, so they must be set before it is
        // called.
        RefundData.getInstance().outTradeNo = outTradeNo;
        RefundData.getInstance().refundAmount = refundAmount;
        RefundData.getInstance().remark = remark;
        RefundData.getInstance().notifyUrl = notifyUrl;
        RefundData.getInstance().tradeId = tradeId;
        RefundData.getInstance().printFlag = printFlag;

        refund(context);

    }

    /**
     * 厂商处理退货
     *
     * @param context
     */
    protected abstract void refund(Context context);

    /**
     * 撤销
     *
     * @param revokeParam
     */

    public void toRevoke(Context context, Map<String, Object> revokeParam) {
        // Revoke needs only outTradeNo and tradeId and takes no amount.
        if (revokeParam == null) {
            handleCallback(SDKErrorTypeEnum.REVOKE_PARAM_IS_NULL);
            return;
        }

        String outTradeNo = (String) revokeParam.get("outTradeNo");
        if (TextUtils.isEmpty(outTradeNo)) {
            handleCallback(SDKErrorTypeEnum.REVOKE_OUTTRADENO_IS_NULL);
            return;
        }

        String tradeId = (String) revokeParam.get("tradeId");
        if (TextUtils.isEmpty(tradeId)) {
            handleCallback(SDKErrorTypeEnum.REVOKE_TRADEID_IS_NULL);
            return;
        }

        String notifyUrl = (String) revokeParam.get("notifyUrl");
        String printFlag = (String) revokeParam.get("printFlag");


        // revoke() reads these from the RevokeData singleton; notifyUrl and printFlag may be null.
        RevokeData.getInstance().outTradeNo = outTradeNo;
        RevokeData.getInstance().tradeId = tradeId;
        RevokeData.getInstance().notifyUrl = notifyUrl;
        RevokeData.getInstance().printFlag = printFlag;

        revoke(context);

    }

    /**
     * 厂商处理撤销
     *
     * @param context
     */
    protected abstract void revoke(Context context);


    /***
     * 获取密文
     * @param random
     * @return
     */
    protected abstract String getSecret(String random);




    /*
    ###############################################################
                                     above common | under custom
    ###############################################################
     */

    public String getSecretText(String random) {
        // Public entry to the protected abstract getSecret; the subclass produces the secret text
        // from the random value.
        return getSecret(random);
    }

}
