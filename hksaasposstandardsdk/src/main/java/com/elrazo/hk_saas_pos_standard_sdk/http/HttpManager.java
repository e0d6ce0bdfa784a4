/*
 * Sends the terminal's backend requests as JSON over a shared OkHttp client and drives the sign-in
 * chain that loads keys into the card-reader hardware. The sign-in chain runs as nested
 * asynchronous callbacks. queryTerminalSNtoSign stores merchant data in SharedPreferences, then
 * getTMK fetches master keys and handleTMKResult loads one into the pinpad, then signIn fetches
 * working keys and handleSignResult loads them and calls onSignInSuccess. Every other request
 * builds a sorted TreeMap of fields, adds either a sign from AppUtils.calcSign or a MAC from the
 * device-specific calcMac, posts it, and hands the reply straight to the caller's HttpCallback.
 * State is shared through the static instance, stored values such as accessid, PN and MERCH_NO,
 * and static ParamConfig fields.
 */
package com.elrazo.hk_saas_pos_standard_sdk.http;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.Gson;
import com.elrazo.hk_saas_pos_standard_sdk.base.BaseController;
import com.elrazo.hk_saas_pos_standard_sdk.base.HkSdkCallback;
import com.elrazo.hk_saas_pos_standard_sdk.device.landi.LandiDeviceManager;
import com.elrazo.hk_saas_pos_standard_sdk.device.landi.LandiEmvProcessor;
import com.elrazo.hk_saas_pos_standard_sdk.device.newland.DeviceService;
import com.elrazo.hk_saas_pos_standard_sdk.entity.ConsumeData;
import com.elrazo.hk_saas_pos_standard_sdk.entity.RefundData;
import com.elrazo.hk_saas_pos_standard_sdk.entity.RequestDataEntity;
import com.elrazo.hk_saas_pos_standard_sdk.entity.RevokeData;
import com.elrazo.hk_saas_pos_standard_sdk.http.thirdpart.HttpCallback;
import com.elrazo.hk_saas_pos_standard_sdk.http.thirdpart.OkHttpUtils;
import com.elrazo.hk_saas_pos_standard_sdk.utils.AppUtils;
import com.elrazo.hk_saas_pos_standard_sdk.utils.ByteUtil;
import com.elrazo.hk_saas_pos_standard_sdk.utils.CodecUtils;
import com.elrazo.hk_saas_pos_standard_sdk.utils.DateUtil;
import com.elrazo.hk_saas_pos_standard_sdk.utils.DeviceTypeEnum;
import com.elrazo.hk_saas_pos_standard_sdk.utils.LogUtil;
import com.elrazo.hk_saas_pos_standard_sdk.utils.SDKErrorTypeEnum;
import com.elrazo.hk_saas_pos_standard_sdk.utils.SharedPreferencesHelper;
import com.elrazo.hk_saas_pos_standard_sdk.utils.StringUtil;
import com.landicorp.android.eptapi.utils.BytesUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class HttpManager {
    private final String TAG = "HttpManager";

    // 创建单例模式
    private static HttpManager httpManager;
    /**
     * Receives every error and the final onSignInSuccess of the sign-in chain; it stays null in an
     * instance built by the context-only constructor.
     */
    private HkSdkCallback hkSdkCallback;
    private SharedPreferencesHelper SPInstance;
    /**
     * Selects the LANDI, NEWLAND or SUNMI branch in key loading and MAC calculation; any other
     * value loads no key and produces an empty MAC.
     */
    private DeviceTypeEnum deviceTypeEnum;
    /**
     * Supplies securityOptV2 for the SUNMI key-saving and MAC calls.
     */
    private BaseController controller;

    /**
     * Builds a client with 120-second connect, write and read timeouts and installs it in
     * OkHttpUtils, so each new instance replaces the client that every request in this class posts
     * through.
     */
    public HttpManager(Context context, HkSdkCallback hkSdkCallback, DeviceTypeEnum deviceTypeEnum,
                       BaseController controller) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();
        OkHttpUtils.initClient(okHttpClient);
        this.hkSdkCallback = hkSdkCallback;
        this.deviceTypeEnum = deviceTypeEnum;
        LogUtil.e(TAG, "当前");
        this.controller = controller;
        SPInstance = SharedPreferencesHelper.getInstance(context);
    }

    /**
     * Sets up only the client and preferences and leaves callback, device type and controller
     * null. Such an instance suits the requests that reply to a caller's HttpCallback, not the
     * sign-in chain or the MAC-protected requests.
     */
    public HttpManager(Context context) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();
        OkHttpUtils.initClient(okHttpClient);

        SPInstance = SharedPreferencesHelper.getInstance(context);
    }


    public static HttpManager getInstance(Context context, HkSdkCallback hkSdkCallback, DeviceTypeEnum deviceTypeEnum,
                                          BaseController controller) {
        // An instance made by the context-only getInstance has no callback, device or controller yet.
        if (httpManager == null || httpManager.controller == null) {
            // Both overloads lock on OkHttpUtils.class and check again inside the lock, so two
            // threads racing here create only one replacement.
            synchronized (OkHttpUtils.class) {
                if (httpManager == null || httpManager.controller == null) {
                    httpManager = new HttpManager(context, hkSdkCallback, deviceTypeEnum, controller);
                }
            }
        }
        // Once an instance with a controller exists, later calls return it unchanged and ignore
        // their arguments.
        return httpManager;
    }


    public static HttpManager getInstance(Context context) {
        // Returns whatever instance exists, including a fully configured one, and builds a bare
        // instance only when there is none yet.
        if (httpManager == null) {
            synchronized (OkHttpUtils.class) {
                if (httpManager == null) {
                    httpManager = new HttpManager(context);
                }
            }
        }
        return httpManager;
    }

    /*****************参数初始化下载接口**********************************/
    public void queryAccessidDownload(String base64_sn, String firm, HttpCallback hkCallBack) {
        // Posts only sn and firm, with no accessid or sign, and the reply goes straight to the
        // caller's callback.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("sn", base64_sn);
        params.put("firm", firm);
        //解析对象
        Gson gson = new Gson();
        String jsonParam = gson.toJson(params);
        OkHttpUtils.postAync(UrlConfig.accessidDownload2, jsonParam, hkCallBack);
    }

    /*****************机查pn号 获取商户信息接口**********************************/
    public void queryTerminalSNtoSign(String tusn) {
        // 获取pn号 时check 是否存在token
        if (!SPInstance.get("accessid","").equals("")) {
            // The TreeMap keeps keys sorted. The sign is computed over accessid and sn before it
            // is put in, so the sign never covers itself; the same pattern holds for every signed
            // request below.
            Map<String, String> params = new TreeMap<String, String>();
            params.put("accessid",SPInstance.get("accessid",""));
            params.put("sn", tusn);
            String sign = AppUtils.calcSign(params);
            params.put("sign", sign);
            //解析对象
            Gson gson = new Gson();
            String jsonParam = gson.toJson(params);
            OkHttpUtils.postAync(UrlConfig.QueryTerminalSn2, jsonParam, new HttpCallback() {
                @Override
                public void onSuccess(String ResultDesc) {
                    try {
                        JSONObject jsonObject = new JSONObject(ResultDesc);
                        int error_code = jsonObject.getInt("return_code");
                        Log.e("wcl", "error_code " + error_code);
                        // Only return_code 10000 continues the chain. Any other code passes
                        // return_code and return_msg to onError and stops there.
                        if (error_code == 10000) {
                            // TERMINAL_SN and PN are stored together and only when pn is present.
                            // getTMK still runs without it and then sends whatever PN was stored
                            // earlier, or an empty string.
                            if (!jsonObject.isNull("pn")) {
                                SPInstance.put("TERMINAL_SN", tusn);
                                SPInstance.put("PN", jsonObject.get("pn").toString());
                            }
                            if (!jsonObject.isNull("merch_no")) {
                                SPInstance.put("MERCH_NO", jsonObject.get("merch_no").toString());
                            }
                            if (!jsonObject.isNull("merch_name")) {
                                SPInstance.put("MERCH_NAME", jsonObject.get("merch_name").toString());
                            }
                            if (!jsonObject.isNull("shop_name")) {
                                SPInstance.put("SHOP_NAME", jsonObject.get("shop_name").toString());
                            }
                            if (!jsonObject.isNull("merch_user_id")) {
                                SPInstance.put("MCHERUSERID", jsonObject.get("merch_user_id").toString());
                            }
                            // shopName is checked after merch_name, so when both are present the
                            // shopName value is what remains under MERCH_NAME.
                            if (!jsonObject.isNull("shopName")) {
                                SPInstance.put("MERCH_NAME", jsonObject.get("shopName").toString());
                            }
                            // These two values go to ParamConfig setters rather than under a
                            // preferences key.
                            if (!jsonObject.isNull("double_excemption_status")) {
                                ParamConfig.setDoubleExcemptionStatus(jsonObject.get("double_excemption_status").toString());
                            }

                            if (!jsonObject.isNull("double_excemption_limit")) {
                                ParamConfig.setDoubleExcemptionLimit(jsonObject.get("double_excemption_limit").toString());
                            }
                            // Next step of the chain: fetch the master keys using the accessid and
                            // PN just stored.
                            getTMK();
                        } else {
                            String return_msg = jsonObject.getString("return_msg");
                            hkSdkCallback.onError(error_code + "", return_msg);
                        }
                    } catch (Exception e) {
                        // Any parsing failure, such as a missing return_code, ends the chain with
                        // QUERY_DEVICE_DATA_ERROR.
                        e.printStackTrace();
                        handleCallBack(SDKErrorTypeEnum.QUERY_DEVICE_DATA_ERROR);
                    }
                }


                @Override
                public void onFailure(int code, String Message) {
                    super.onFailure(code, Message);
                    Log.e("wcl", "onFailure 获取SN号失败: " + Message);
                    // A transport failure reports SDK_SYSTEM_ERROR instead of a server code.
                    handleCallBack(SDKErrorTypeEnum.SDK_SYSTEM_ERROR);
                }
            });
        } else {
            // With no stored accessid, nothing is posted and ACCESSID_IS_NULL_ERROR goes to the
            // SDK callback.
            handleCallBack(SDKErrorTypeEnum.ACCESSID_IS_NULL_ERROR);
        }
    }

    /**
     * Passes the enum's code and message to the SDK callback, so it needs hkSdkCallback to be set.
     */
    private void handleCallBack(SDKErrorTypeEnum sdkErrorTypeEnum) {
        hkSdkCallback.onError(sdkErrorTypeEnum.errorCode(), sdkErrorTypeEnum.errorMsg());
    }

    /*****************获取TMK接口**********************************/
    public void getTMK() {
        // Signs accessid and PN as read from preferences at call time, so queryTerminalSNtoSign
        // must have stored them first.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("accessid",SPInstance.get("accessid",""));
        params.put("pn", SPInstance.get("PN",""));
        String sign = AppUtils.calcSign(params);
        params.put("sign", sign);
        //解析对象
        Gson gson = new Gson();
        String jsonParam = gson.toJson(params);
        OkHttpUtils.postAync(UrlConfig.GetTmk2, jsonParam, new HttpCallback() {
            @Override
            public void onSuccess(String ResultDesc) {
                try {
                    JSONObject jsonObject = new JSONObject(ResultDesc);
                    int error_code = jsonObject.getInt("return_code");
                    if (error_code == 10000) {
                        // Copies every reply field except return_code, sign and version.
                        // handleTMKResult therefore sees tmk1, tmk2, tmk3 and keyIndex as the
                        // objects JSONObject returned.
                        Map resultMap = new HashMap<>();
                        Iterator<?> it = jsonObject.keys();
                        while (it.hasNext()) {
                            String key = it.next().toString();
                            if (!key.equals("return_code") && !key.equals("sign") && !key.equals("version")) {
                                resultMap.put(key, jsonObject.get(key));
                            }
                        }
                        // 调用三方的TMK 在通过返回的结果装载密钥
                        handleTMKResult(resultMap);
                    } else {
                        String return_msg = jsonObject.getString("return_msg");
                        hkSdkCallback.onError(error_code + "", return_msg);
                    }
                } catch (Exception e) {
                    // This catch also covers handleTMKResult and the signIn post it starts. A bad
                    // key field or an exception while loading keys therefore reports
                    // QUERY_DEVICE_DATA_ERROR.
                    e.printStackTrace();
                    handleCallBack(SDKErrorTypeEnum.QUERY_DEVICE_DATA_ERROR);
                }
            }


            @Override
            public void onFailure(int code, String Message) {
                super.onFailure(code, Message);
                handleCallBack(SDKErrorTypeEnum.SDK_SYSTEM_ERROR);
            }
        });
    }

    /**
     * Decodes the three hex master keys, picks the one named by keyIndex, and splits it into key
     * and check value. It loads that key into the pinpad for the current device type and moves on
     * to signIn on success. keyIndex must arrive as a JSON string from 1 to 3, since map values
     * are used as String and index keyIndex - 1 into a three-item list; anything else throws into
     * getTMK's catch.
     */
    private void handleTMKResult(Map<String, String> dataMap) {
        List<byte[]> tmkList = new ArrayList<>();
        //装载主密钥
        tmkList.add(BytesUtil.hexString2Bytes(dataMap.get("tmk1")));
        tmkList.add(BytesUtil.hexString2Bytes(dataMap.get("tmk2")));
        tmkList.add(BytesUtil.hexString2Bytes(dataMap.get("tmk3")));
        boolean bRet = false;
        int keyIndex = Integer.valueOf(dataMap.get("keyIndex"));
        int i = keyIndex - 1;
        byte[] tmp = tmkList.get(i);
        // The first 16 bytes are the key and the rest is the check value; for example, a 20-byte
        // tmk gives a 16-byte key and a 4-byte check value.
        byte[] tmpKey = Arrays.copyOfRange(tmp, 0, 16);
        byte[] tmpKcv = Arrays.copyOfRange(tmp, tmpKey.length, tmp.length);
        // With keyIndex 2, i is 1 and tmk2 is used. LANDI loads it into KEY_MAIN_ID1 + 1 and
        // NEWLAND into 11 + 1 = 12, while SUNMI passes the same fixed arguments whatever keyIndex
        // is.
        if (deviceTypeEnum == DeviceTypeEnum.LANDI) {
            LandiDeviceManager.getInstance().loadTransKey();
            bRet = LandiDeviceManager.getInstance()
                    .loadMainKey(LandiDeviceManager.KEY_MAIN_ID1 + i, tmpKey, tmpKcv);

        } else if (deviceTypeEnum == DeviceTypeEnum.NEWLAND) {
            try {
                // The algorithm, TEK index and TEK from LandiDeviceManager.TRANSMIT_KEY are set in
                // this order before loadTMKByTEK, and only loadTMKByTEK's result decides bRet.
                DeviceService.getPinpad().setKeyAlgorithm(1);
                DeviceService.getPinpad().setTEKIndex(22);
                DeviceService.getPinpad().loadTEK(CodecUtils.hex2byte(LandiDeviceManager.TRANSMIT_KEY), null);
                bRet = DeviceService.getPinpad().loadTMKByTEK(11 + i, tmpKey, tmpKcv);
            } catch (RemoteException e) {
                e.printStackTrace();
                handleCallBack(SDKErrorTypeEnum.QUERY_DEVICE_DATA_ERROR);
            }
        } else if (deviceTypeEnum == DeviceTypeEnum.SUNMI) {
            try {
                byte[] dataByte = ByteUtil.hexStr2Bytes(LandiDeviceManager.TRANSMIT_KEY);

                // Only the saveCiphertextKey result decides bRet; the savePlaintextKey result is
                // logged but never checked.
                int result = controller.securityOptV2.savePlaintextKey(1, dataByte, null, 1, 1);
                LogUtil.e(TAG, "save KEK result:" + result);
                result = controller.securityOptV2.saveCiphertextKey(2, tmpKey, tmpKcv, 1, 1, 2);
                LogUtil.e(TAG, "save TMK result:" + result);
                if (result == 0) {
                    bRet = true;
                }

            } catch (RemoteException e) {
                e.printStackTrace();
                handleCallBack(SDKErrorTypeEnum.QUERY_DEVICE_DATA_ERROR);
            }
        }

        LogUtil.e(TAG, "装载主密钥结果：" + bRet);
        if (bRet) {
            if (deviceTypeEnum == DeviceTypeEnum.LANDI) {
                // On LANDI, records the loaded master key in the static KEY_MAIN_ID as
                // KEY_MAIN_BASE + keyIndex, for example base plus 2 when keyIndex is 2.
                LandiDeviceManager.KEY_MAIN_ID = LandiDeviceManager.KEY_MAIN_BASE + keyIndex;
            }
            // Continues the chain. On any failure the chain stops with QUERY_DEVICE_DATA_ERROR and
            // onSignInSuccess is never called.
            signIn();
        } else {
            handleCallBack(SDKErrorTypeEnum.QUERY_DEVICE_DATA_ERROR);
        }
    }


    /**
     * Splits the hex workingKey into a PIN part and a MAC part, each a 16-byte key followed by its
     * check value. It loads both for the current device type and ends the sign-in chain with
     * onSignInSuccess. Both keys must load, and a RemoteException leaves bRet false, which reports
     * QUERY_DEVICE_DATA_ERROR.
     */
    private void handleSignResult(Map<String, String> dataMap) {

        boolean bRet = false;
        String workingKey = dataMap.get("workingKey");
        // Byte layout for a 40-byte workingKey (80 hex characters): bytes 0-15 are the PIN key,
        // 16-19 the PIN check value, 20-35 the MAC key and 36-39 the MAC check value. A key
        // shorter than 20 bytes makes the MAC copy throw into signIn's catch.
        byte[] bytePinInfo = Arrays.copyOfRange(BytesUtil.hexString2Bytes(workingKey), 0, 20);
        byte[] byteMacInfo = Arrays.copyOfRange(BytesUtil.hexString2Bytes(workingKey), bytePinInfo.length, BytesUtil.hexString2Bytes(workingKey).length);

        byte[] bytePinKey = Arrays.copyOfRange(bytePinInfo, 0, 16);
        byte[] bytePinKcv = Arrays.copyOfRange(bytePinInfo, bytePinKey.length, bytePinInfo.length);
        byte[] byteMacKey = Arrays.copyOfRange(byteMacInfo, 0, 16);
        byte[] byteMacKcv = Arrays.copyOfRange(byteMacInfo, byteMacKey.length, byteMacInfo.length);

        boolean pinIsSuccess = false;
        boolean macIsSuccess = false;

        if (deviceTypeEnum == DeviceTypeEnum.LANDI) {
            bRet = LandiDeviceManager.getInstance().loadPinKeyMacKey(bytePinKey, bytePinKcv, byteMacKey, byteMacKcv);
        } else if (deviceTypeEnum == DeviceTypeEnum.NEWLAND) {
            try {
                pinIsSuccess = DeviceService.getPinpad().loadWorkKey(1, 11, 2, bytePinKey, bytePinKcv);

                macIsSuccess = DeviceService.getPinpad().loadWorkKey(3, 11, 4, byteMacKey, byteMacKcv);

                // The non-short-circuit & still needs both loads to succeed, and the MAC load is
                // always attempted even after a failed PIN load.
                bRet = pinIsSuccess & macIsSuccess;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else if (deviceTypeEnum == DeviceTypeEnum.SUNMI) {
            try {

                int result = controller.securityOptV2.saveCiphertextKey(3, bytePinKey, bytePinKcv, 2, 1, 3);
                LogUtil.e(TAG, "save PIK result:" + result);
                if (result == 0) {
                    pinIsSuccess = true;
                }
                result = controller.securityOptV2.saveCiphertextKey(4, byteMacKey, byteMacKcv, 2, 1, 4);
                LogUtil.e(TAG, "save MAK result:" + result);
                if (result == 0) {
                    macIsSuccess = true;
                }
                bRet = pinIsSuccess & macIsSuccess;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        LogUtil.e(TAG, "装载工作密钥结果：" + bRet);
        if (bRet) {
            if (deviceTypeEnum == DeviceTypeEnum.LANDI) {
                // LANDI refreshes its EMV parameters after the working keys load and before
                // success is reported.
                LandiEmvProcessor.getInstance().updateEmvParamer();
            }
            // Final step of the chain started by queryTerminalSNtoSign.
            hkSdkCallback.onSignInSuccess();
        } else {

            handleCallBack(SDKErrorTypeEnum.QUERY_DEVICE_DATA_ERROR);
        }
    }


    /*****************获取签到信息接口**********************************/
    public void signIn() {
        // Uses the same accessid and PN signing as getTMK. handleSignResult runs inside this
        // callback's try, so its exceptions report QUERY_DEVICE_DATA_ERROR.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("accessid",SPInstance.get("accessid",""));
        params.put("pn", SPInstance.get("PN",""));
        String sign = AppUtils.calcSign(params);
        params.put("sign", sign);
        //解析对象
        Gson gson = new Gson();
        String jsonParam = gson.toJson(params);
        OkHttpUtils.postAync(UrlConfig.SignIn2, jsonParam, new HttpCallback() {
            @Override
            public void onSuccess(String ResultDesc) {
                try {
                    JSONObject jsonObject = new JSONObject(ResultDesc);
                    int error_code = jsonObject.getInt("return_code");
                    if (error_code == 10000) {
                        // Uses the same filtering as getTMK. The workingKey field must be a JSON
                        // string, because handleSignResult uses it as one.
                        Map resultMap = new HashMap<>();
                        Iterator<?> it = jsonObject.keys();
                        while (it.hasNext()) {
                            String key = it.next().toString();
                            if (!key.equals("return_code") && !key.equals("sign") && !key.equals("version")) {
                                resultMap.put(key, jsonObject.get(key));
                            }
                        }
                        // 装载工作密钥
                        handleSignResult(resultMap);
                    } else {
                        String return_msg = jsonObject.getString("return_msg");
                        hkSdkCallback.onError(error_code + "", return_msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handleCallBack(SDKErrorTypeEnum.QUERY_DEVICE_DATA_ERROR);
                }
            }

            @Override
            public void onFailure(int code, String Message) {
                super.onFailure(code, Message);
                handleCallBack(SDKErrorTypeEnum.SDK_SYSTEM_ERROR);
            }
        });
    }

    /*******************凭条图片上传 异步**************************/
    public void postImageasync(String tradeno, String imagebase64, HttpCallback hkCallBack) {
        // Uploads a base64 image for a trade with the fixed UrlConfig.asyncnotifyUrl as
        // notify_url. The image is put in before calcSign, so the sign covers it too.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("accessid",SPInstance.get("accessid", ""));
        params.put("trade_no", tradeno);
        params.put("image", imagebase64);
        params.put("notify_url", UrlConfig.asyncnotifyUrl);
        String sign = AppUtils.calcSign(params);
        params.put("sign", sign);
        //解析对象
        Gson gson = new Gson();
        String jsonParam = gson.toJson(params);
        OkHttpUtils.postAync(UrlConfig.PostImageasync, jsonParam, hkCallBack);
    }

    /**************************查询银行卡交易***************************/
    public void queryCardPayDetail(String tradeId, String outTradeNo, HttpCallback callback) {
        // Looks up one card trade by tradeId; only accessid and tradeId are signed and sent.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("accessid",SPInstance.get("accessid", ""));
        params.put("tradeId", tradeId);
        String sign = AppUtils.calcSign(params);
        params.put("sign", sign);
        //解析对象
        Gson gson = new Gson();
        String jsonParam = gson.toJson(params);
        OkHttpUtils.postAync(UrlConfig.QueryCardPayDetail2, jsonParam, callback);
    }

    /**************************查询银行卡交易***************************/
    public void queryCardPayDetailForOutTradeNo(String outTradeNo, HttpCallback callback) {
        // Uses the same endpoint as queryCardPayDetail but keys the lookup by outTradeNo instead
        // of tradeId.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("accessid",SPInstance.get("accessid", ""));
        params.put("outTradeNo", outTradeNo);
        String sign = AppUtils.calcSign(params);
        params.put("sign", sign);
        //解析对象
        Gson gson = new Gson();
        String jsonParam = gson.toJson(params);
        OkHttpUtils.postAync(UrlConfig.QueryCardPayDetail2, jsonParam, callback);
    }


    /**************************消费接口***************************/
    public void consume(RequestDataEntity dataEntity, String expdate, String outTradeNo, HttpCallback callback) {
        // Consume, revoke, refund and the pre-authorisation requests carry a MAC from calcMac
        // instead of a sign. They need the four-argument instance, since calcMac branches on the
        // device type and uses the controller.
        Map<String, Object> params = new TreeMap<String, Object>();
        params.put("batchNo", "000001");
        params.put("validDate", expdate);
        params.put("station", ParamConfig.WifiAddress);
        // A null outTradeNo is generated as getCurDateyymm() followed by an eight-digit random
        // number. (Math.random() * 9 + 1) lies in [1, 10), so multiplied by 10000000 and truncated
        // it falls between 10000000 and 99999999; for example, 0.5 gives 55000000.
        params.put("outTradeNo", (outTradeNo != null ? outTradeNo : DateUtil.getCurDateyymm() + ((int) ((Math.random() * 9 + 1) * 10000000))));
        params.put("accessid",SPInstance.get("accessid",""));
        params.put("notifyUrl", ConsumeData.getInstance().notifyUrl);

        // requestData is the nested map from dataEntity. Like every field put before calcMac, it
        // is part of the MAC input.
        params.put("requestData", dataEntity.getMapParams());
        params.put("remark", SPInstance.get("remark",""));
        // ledger_type is sent only for a non-empty ledger_flag, and ledger_relation only for a
        // non-null, non-empty collection. Otherwise neither key appears in the request or the MAC
        // input.
        if (!StringUtil.isEmpty(ConsumeData.getInstance().ledger_flag)){
            params.put("ledger_type", ConsumeData.getInstance().ledger_flag);
        }
        if (ConsumeData.getInstance().ledger_relation!= null && ConsumeData.getInstance().ledger_relation.size() > 0){
            params.put("ledger_relation", ConsumeData.getInstance().ledger_relation);
        }
        params.put("limitPay", ParamConfig.limit_pay);
        // The MAC is computed before mac is put in, so it covers every other field; a field added
        // after this line would fall outside the MAC.
        String mac = calcMac(params);
        params.put("mac", mac);

        //解析对象
        Gson gson = new Gson();
        String jsonParam = gson.toJson(params);
        OkHttpUtils.postAync(UrlConfig.Consume2, jsonParam, callback);
    }

    /**************************撤销接口***************************/
    public void revokeConsume(RequestDataEntity dataEntity, String tradeId, String expdate, String outTradeNo, HttpCallback callback) {
        // Refreshes the static ParamConfig accessid and accesskey from preferences before building
        // the request. Unlike consume, this request also sends the stored MERCH_NO and the tradeId
        // passed in.
        ParamConfig.ACCESSID = SPInstance.get("accessid","");
        ParamConfig.ACCESSKEY = SPInstance.get("accesskey","");
        Map<String, Object> params = new TreeMap<String, Object>();
        params.put("batchNo", "000001");
        params.put("validDate", expdate);
        params.put("outTradeNo", (outTradeNo != null ? outTradeNo : DateUtil.getCurDateyymm() + ((int) ((Math.random() * 9 + 1) * 10000000))));
        params.put("accessid", ParamConfig.ACCESSID);
        params.put("merch_no",SPInstance.get("MERCH_NO", ""));
        params.put("notifyUrl", RevokeData.getInstance().notifyUrl);
        params.put("requestData", dataEntity.getMapParams());
        params.put("tradeId", tradeId);

        String mac = calcMac(params);
        params.put("mac", mac);

        //解析对象
        Gson gson = new Gson();
        String jsonParam = gson.toJson(params);

        OkHttpUtils.postAync(UrlConfig.Revoke2, jsonParam, callback);
    }

    /**************************退货接口***************************/
    public void refund(RequestDataEntity dataEntity, String tradeId, String expdate, String outTradeNo,
                       HttpCallback callback) {
        // Sends the same fields as revokeConsume, only with RefundData's notifyUrl and the refund
        // endpoint.
        ParamConfig.ACCESSID = SPInstance.get("accessid","");
        ParamConfig.ACCESSKEY = SPInstance.get("accesskey","");
        Map<String, Object> params = new TreeMap<String, Object>();
        params.put("batchNo", "000001");
        params.put("validDate", expdate);
        params.put("outTradeNo", (outTradeNo != null ? outTradeNo : DateUtil.getCurDateyymm() + ((int) ((Math.random() * 9 + 1) * 10000000))));
        params.put("accessid", ParamConfig.ACCESSID);
        params.put("merch_no",SPInstance.get("MERCH_NO", ""));
        params.put("notifyUrl", RefundData.getInstance().notifyUrl);
        params.put("requestData", dataEntity.getMapParams());
        params.put("tradeId", tradeId);
        String mac = calcMac(params);
        params.put("mac", mac);

        //解析对象
        Gson gson = new Gson();
        String jsonParam = gson.toJson(params);

        OkHttpUtils.postAync(UrlConfig.RefundCardPay2, jsonParam, callback);
    }

    /**
     * Builds the text to protect with StringUtil.getToBeSign and computes a MAC on the pinpad of
     * the current device type, returned as a hex string. An unhandled device type, or a SUNMI call
     * that returns a non-zero code or throws, yields an empty string.
     */
    private String calcMac(Map<String, Object> dataMap) {
        String data = StringUtil.getToBeSign(dataMap);
        // 按设备类型计算MAC
        if (deviceTypeEnum == DeviceTypeEnum.LANDI) {
            // This branch encodes the text with the platform default charset, while the SUNMI
            // branch uses UTF-8 explicitly.
            byte[] byteData = data.getBytes();

            // Zero-pads to a multiple of 8. For example, 13 bytes become 16 with three zero bytes
            // appended, and then the two 8-byte blocks are XORed into one.
            if (byteData.length % 8 != 0) {
                byteData = Arrays.copyOf(byteData, byteData.length + (8 - byteData.length % 8));
            }
            byte[] tmp = Arrays.copyOfRange(byteData, 0, 8); // 前8位
            for (int i = 1; i < byteData.length / 8; i++) {
                tmp = xor(tmp, Arrays.copyOfRange(byteData, 8 * i, 8 * i + 8));
            }
            // The 8-byte XOR result becomes 16 hex characters. The ASCII bytes of the first 8 go
            // through the pinpad MAC, and that result is XORed with the ASCII bytes of the last 8
            // and goes through again.
            String tmpHexStr = BytesUtil.bytes2HexString(tmp);
            byte[] encblock1 = LandiDeviceManager.getInstance().getPinPad().calcMAC(0, LandiDeviceManager.KEY_MAC_ID,
                    tmpHexStr.substring(0, 8).getBytes());
            tmp = xor(encblock1, tmpHexStr.substring(8, 16).getBytes()); // 异或后8位
            byte[] encblock2 = LandiDeviceManager.getInstance().getPinPad().calcMAC(0, LandiDeviceManager.KEY_MAC_ID, tmp);
            String result = BytesUtil.bytes2HexString(encblock2);
            // The first 8 hex characters of the final block are taken as ASCII bytes and
            // hex-encoded again, giving a 16-character MAC.
            byte[] mac = result.substring(0, 8).getBytes();
            return BytesUtil.bytes2HexString(mac);
        } else if (deviceTypeEnum == DeviceTypeEnum.NEWLAND) {
            byte[] byteData = data.getBytes();
            byte[] encblock1 = new byte[0];
            try {
                encblock1 = DeviceService.getPinpad().calcMAC(3, 4,
                        byteData, null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            String result = BytesUtil.bytes2HexString(encblock1);

            System.out.println("计算mac结果：" + result.substring(0, 16));
            // Returns the first 16 hex characters, which are the first 8 bytes of the pinpad
            // result.
            return result.substring(0, 16);

        } else if (deviceTypeEnum == DeviceTypeEnum.SUNMI) {
            // dataOut holds 8 bytes, which hex-encode to exactly the 16 characters returned on
            // success.
            byte[] dataOut = new byte[8];
            byte[] dataBytes = data.getBytes(StandardCharsets.UTF_8);
            String result = "";
            try {
                int code = controller.securityOptV2.calcMac(4, 3000, dataBytes, dataOut);
                if (code != 0) {
                    return result;
                }
                String hexStr = ByteUtil.bytes2HexStr(dataOut);
                return hexStr.substring(0, 16);
            } catch (RemoteException e) {
                e.printStackTrace();

            }

        }
        return "";
    }


    /**
     * XORs two equal-length arrays byte by byte, and unequal lengths throw a RuntimeException. In
     * calcMac this means each pinpad block must be 8 bytes.
     */
    private byte[] xor(byte[] b1, byte[] b2) {
        if (b1.length != b2.length) {
            throw new RuntimeException("执行异或运算的两个字节数组，长度必须一致");
        }
        byte[] r = new byte[b1.length];
        for (int i = 0; i < b1.length; i++) {
            r[i] = (byte) (b1[i] ^ b2[i]);
        }
        return r;
    }


    /**************************预授权接口***************************/
    public void getPrelicensing_doing(RequestDataEntity dataEntity, String expdate,
                                      String outTradeNo, HttpCallback callback) {

        // Pre-authorisation sends outTradeNo as given, with no generated fallback, and an empty
        // notifyUrl. It sends the payment limit under limit_pay, where consume uses limitPay.
        ParamConfig.ACCESSID = SPInstance.get("accessid","");
        ParamConfig.ACCESSKEY = SPInstance.get("accesskey","");
        Map<String, Object> params = new TreeMap<String, Object>();
        params.put("batchNo", "000001");
        params.put("validDate", expdate);
        params.put("outTradeNo", outTradeNo);
        params.put("accessid", ParamConfig.ACCESSID);
        params.put("notifyUrl", "");
        params.put("requestData", dataEntity.getMapParams());
        params.put("limit_pay", ParamConfig.limit_pay);
        params.put("remark", SPInstance.get("remark",""));
        String mac = calcMac(params);
        params.put("mac", mac);

        //解析对象
        Gson gson = new Gson();
        String jsonParam = gson.toJson(params);

        OkHttpUtils.postAync(UrlConfig.PRELICENSING_DOING, jsonParam, callback);
    }

    /**************************预授权完成接口***************************/
    public void getPrelicensing_done(RequestDataEntity dataEntity, String tradeId, String expdate,
                                     String outTradeNo, HttpCallback callback) {
        // Completion adds the tradeId passed in and leaves out limit_pay and remark; the other
        // fields match getPrelicensing_doing.
        ParamConfig.ACCESSID = SPInstance.get("accessid","");
        ParamConfig.ACCESSKEY = SPInstance.get("accesskey","");
        Map<String, Object> params = new TreeMap<String, Object>();
        params.put("batchNo", "000001");
        params.put("validDate", expdate);
        params.put("outTradeNo", outTradeNo);
        params.put("accessid", ParamConfig.ACCESSID);
        params.put("notifyUrl", "");
        params.put("requestData", dataEntity.getMapParams());
        params.put("tradeId", tradeId);
        String mac = calcMac(params);
        params.put("mac", mac);

        //解析对象
        Gson gson = new Gson();
        String jsonParam = gson.toJson(params);

        OkHttpUtils.postAync(UrlConfig.PRELICENSING_DONE, jsonParam, callback);
    }

    /**************************预授权撤销接口***************************/
    public void getPrelicensing_revoke(RequestDataEntity dataEntity, String tradeId, String expdate,
                                       String outTradeNo, HttpCallback callback) {
        // Sends the same fields as the completion request, posted to the PRELICENSING_REVOKE
        // endpoint.
        ParamConfig.ACCESSID = SPInstance.get("accessid","");
        ParamConfig.ACCESSKEY = SPInstance.get("accesskey","");
        Map<String, Object> params = new TreeMap<String, Object>();
        params.put("batchNo", "000001");
        params.put("validDate", expdate);
        params.put("outTradeNo", outTradeNo);
        params.put("accessid", ParamConfig.ACCESSID);
        params.put("notifyUrl", "");
        params.put("requestData", dataEntity.getMapParams());
        params.put("tradeId", tradeId);
        String mac = calcMac(params);
        params.put("mac", mac);

        //解析对象
        Gson gson = new Gson();
        String jsonParam = gson.toJson(params);

        OkHttpUtils.postAync(UrlConfig.PRELICENSING_REVOKE, jsonParam, callback);
    }

    /**************************预授权完成撤销接口***************************/
    public void getPrelicensing_done_revoke(RequestDataEntity dataEntity, String tradeId, String expdate,
                                            String outTradeNo, HttpCallback callback) {
        // Sends the same fields again, posted to PRELICENSING_DONE_REVOKR.
        ParamConfig.ACCESSID = SPInstance.get("accessid","");
        ParamConfig.ACCESSKEY = SPInstance.get("accesskey","");
        Map<String, Object> params = new TreeMap<String, Object>();
        params.put("batchNo", "000001");
        params.put("validDate", expdate);
        params.put("outTradeNo", outTradeNo);
        params.put("accessid", ParamConfig.ACCESSID);
        params.put("notifyUrl", "");
        params.put("requestData", dataEntity.getMapParams());
        params.put("tradeId", tradeId);
        String mac = calcMac(params);
        params.put("mac", mac);

        //解析对象
        Gson gson = new Gson();
        String jsonParam = gson.toJson(params);

        OkHttpUtils.postAync(UrlConfig.PRELICENSING_DONE_REVOKR, jsonParam, callback);
    }

}
