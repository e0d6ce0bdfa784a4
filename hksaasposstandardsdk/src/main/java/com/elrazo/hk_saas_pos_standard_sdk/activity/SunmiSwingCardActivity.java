/*
 * Runs a card-present trade on the vendor terminal for one of three kinds, chosen by the intent's
 * "type" extra: a sale, a void of an earlier sale, or a return. onCreate sets the amount and
 * starts one card check that accepts magnetic, contact and contactless cards. The reader, EMV
 * kernel and PIN pad callbacks then fill a single shared EmvTradeEntity with the card number,
 * track data, PIN block and chip tags. Those callbacks mostly hand off to a main-looper Handler by
 * message code, and the Handler answers the kernel and moves the flow forward. When the card stage
 * ends, onEmvFinish builds a numbered field set (F3 to F55), posts it through HttpManager,
 * confirms approval with a detail query and reports to the SDK callback before opening a result
 * screen. Every ending, whether error or success, goes through finishActivity, which cancels the
 * card check before closing.
 */
package com.elrazo.hk_saas_pos_standard_sdk.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrazo.hk_saas_pos_standard_sdk.R;
import com.elrazo.hk_saas_pos_standard_sdk.base.BaseSdkActivity;
import com.elrazo.hk_saas_pos_standard_sdk.device.landi.OnEmvProcessListener;
import com.elrazo.hk_saas_pos_standard_sdk.device.sunmi.CheckCardCallbackV2Wrapper;
import com.elrazo.hk_saas_pos_standard_sdk.device.sunmi.Utility;
import com.elrazo.hk_saas_pos_standard_sdk.entity.ConsumeData;
import com.elrazo.hk_saas_pos_standard_sdk.entity.EmvTradeEntity;
import com.elrazo.hk_saas_pos_standard_sdk.entity.RefundData;
import com.elrazo.hk_saas_pos_standard_sdk.entity.RequestDataEntity;
import com.elrazo.hk_saas_pos_standard_sdk.entity.RevokeData;
import com.elrazo.hk_saas_pos_standard_sdk.http.HttpManager;
import com.elrazo.hk_saas_pos_standard_sdk.http.ParamConfig;
import com.elrazo.hk_saas_pos_standard_sdk.http.thirdpart.HttpCallback;
import com.elrazo.hk_saas_pos_standard_sdk.utils.AppUtils;
import com.elrazo.hk_saas_pos_standard_sdk.utils.Arith;
import com.elrazo.hk_saas_pos_standard_sdk.utils.BankCardAppendix;
import com.elrazo.hk_saas_pos_standard_sdk.utils.ByteUtil;
import com.elrazo.hk_saas_pos_standard_sdk.utils.DateUtil;
import com.elrazo.hk_saas_pos_standard_sdk.utils.DeviceTypeEnum;
import com.elrazo.hk_saas_pos_standard_sdk.utils.FormatterUtil;
import com.elrazo.hk_saas_pos_standard_sdk.utils.LogUtil;
import com.elrazo.hk_saas_pos_standard_sdk.utils.SDKErrorTypeEnum;
import com.elrazo.hk_saas_pos_standard_sdk.utils.SharedPreferencesHelper;
import com.elrazo.hk_saas_pos_standard_sdk.utils.StringUtil;
import com.elrazo.hk_saas_pos_standard_sdk.utils.TLV;
import com.elrazo.hk_saas_pos_standard_sdk.utils.TLVUtil;
import com.elrazo.hk_saas_pos_standard_sdk.utils.TranDetail;
import com.elrazo.hk_saas_pos_standard_sdk.utils.TransTypeUtils;
import com.sunmi.pay.hardware.aidl.AidlConstants;
import com.sunmi.pay.hardware.aidl.bean.CardInfo;
import com.sunmi.pay.hardware.aidlv2.AidlErrorCodeV2;
import com.sunmi.pay.hardware.aidlv2.bean.EMVCandidateV2;
import com.sunmi.pay.hardware.aidlv2.bean.PinPadConfigV2;
import com.sunmi.pay.hardware.aidlv2.emv.EMVListenerV2;
import com.sunmi.pay.hardware.aidlv2.emv.EMVOptV2;
import com.sunmi.pay.hardware.aidlv2.pinpad.PinPadListenerV2;
import com.sunmi.pay.hardware.aidlv2.pinpad.PinPadOptV2;
import com.sunmi.pay.hardware.aidlv2.readcard.CheckCardCallbackV2;
import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;

import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides serving as the vendor callback target, it calls its own OnEmvProcessListener methods
 * (onCancel, onCheckCardError, onEmvFinish) from the Handler and from the reader callbacks to end
 * or advance the trade.
 */
public class SunmiSwingCardActivity extends BaseSdkActivity
        implements View.OnClickListener, OnEmvProcessListener {

    /**
     * Set to this in onCreate, so the anonymous reader callbacks can load string resources and
     * show toasts.
     */
    public Context context;
    /**
     * Request code used when LandscapeActivity is opened for a sale. onActivityResult sends the
     * sale only when it sees this code.
     */
    public static final int Landscape_REQUEST_ID = 0x09;
    /**
     * Holds all data for the one trade. It gets the amount in cents from initTradeBase or the
     * order query, the card fields from the reader and kernel callbacks, and f22 from the PIN
     * branches of the Handler.
     */
    private EmvTradeEntity mEmvTradeEntity;
    private TextView tv_amount;
    /**
     * One of "consume", "consume_revoke" or "refund". It selects the title, the amount source, the
     * request that onEmvFinish sends and the success screen.
     */
    private String type;
    /**
     * Id of the original trade for a void or return. It is queried before the card stage and
     * passed to the refund and revokeConsume requests.
     */
    private String tradeId;
    private EMVOptV2 mEMVOptV2;
    private PinPadOptV2 mPinPadOptV2;



    private ReadCardOptV2 mReadCardOptV2;
    /**
     * Set by whichever find* callback fires. It picks the kernel flowType, the f22 entry-mode
     * code, whether chip data is read for the online stage, and the TLV op code in getIc55Data.
     */
    private int mCardType;
    /**
     * Handler message codes. Codes 1 to 7 follow the EMV listener steps, 888 and 999 carry the
     * kernel's final result, and 50 to 54 carry PIN pad events.
     */
    private  static final int EMV_APP_SELECT = 1;
    private  static final int EMV_FINAL_APP_SELECT = 2;
    private  static final int EMV_CONFIRM_CARD_NO = 3;
    private  static final int EMV_CERT_VERIFY = 4;
    private  static final int EMV_SHOW_PIN_PAD = 5;
    private  static final int EMV_ONLINE_PROCESS = 6;
    private  static final int EMV_SIGNATURE = 7;
    private  static final int EMV_TRANS_SUCCESS = 888;
    private  static final int EMV_TRANS_FAIL = 999;
    private  static final int REMOVE_CARD = 1000;
    private  static final int PIN_CLICK_NUMBER = 50;
    private  static final int PIN_CLICK_PIN = 51;
    private  static final int PIN_CLICK_CONFIRM = 52;
    private  static final int PIN_CLICK_CANCEL = 53;
    private  static final int PIN_ERROR = 54;
    /**
     * Set in onAppFinalSelect to 0 for UnionPay, 1 for Visa and 2 for MasterCard. Other schemes
     * leave it unchanged, and it starts at 0. getIc55Data reads it to choose the contactless TLV
     * op code.
     */
    private int mAppSelect = 0x00;
    private AlertDialog mAppSelectDialog;
    /**
     * Index ticked in the application-choice dialog. It is reset to 0 each time the dialog is
     * built, to match the pre-checked first item.
     */
    private int mSelectIndex;
    /**
     * Filled by findMagCard from track 2, by onConfirmCardNo, or by the getCardNo fallback in
     * onRequestShowPinPad and onTransResult.
     */
    private String mCardNo;
    /**
     * PIN type given by the kernel in onRequestShowPinPad. It is used to configure the pad and to
     * report the PIN result back. The magnetic path never sets it, so there it keeps its initial
     * 0.
     */
    private int mPinType;
    private static final String TAG = "SunmiSwingCardActivity";
    /**
     * Preference store. The "PN" key gives the terminal number for F41, and the store is also
     * handed to the voucher-number generator for F11.
     */
    SharedPreferencesHelper SPInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class exposes the vendor service handles through controller. They are copied
        // here before startEmvProcess uses them.
        super.onCreate(savedInstanceState);
        SPInstance = SharedPreferencesHelper.getInstance(this);
        context = this;
        mEMVOptV2 = controller.emvOptV2;
        mPinPadOptV2 = controller.pinPadOptV2;
        mReadCardOptV2 = controller.readCardOptV2;

        // initView must run first because initTradeBase writes tv_amount. The card check starts at
        // once, without waiting for the order query that voids and returns issue.
        initView();
        initTradeBase();
        startEmvProcess();
    }

    private void initView() {
        TextView fuhao = findViewById(R.id.fuhao);
        fuhao.setVisibility(View.VISIBLE);
        // Renders the yen/yuan sign as an HTML entity in front of the amount.
        fuhao.setText(Html.fromHtml("&yen"));
        tv_amount = findViewById(R.id.tv_amount);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    /**
     * Reads the trade kind and sets the amount in cents. For a void or return it also starts the
     * asynchronous lookup of the original order.
     */
    private void initTradeBase() {

        mEmvTradeEntity = new EmvTradeEntity();

        final Intent intent = getIntent();
        type = intent.getStringExtra("type");
        String title = "";
        switch (type) {
            case "consume":
                title = "消费交易";
                // The yuan string is scaled to cents, formatted by FormatterUtil, parsed back as a
                // double and cast to int. The cast drops any fraction, so "12.34" becomes about
                // 1234 cents.
                final String tradeAmount = FormatterUtil.
                        getCoinFormatterIsCNY(Double.parseDouble(ConsumeData.getInstance().totalAmount) * 100);
                mEmvTradeEntity.setAmount((int) Double.parseDouble(tradeAmount));
                tv_amount.setText(ConsumeData.getInstance().totalAmount);
                break;
            case "consume_revoke":
                title = "消费撤销交易";
                // A void sets no amount here. The amount comes only from the original order in
                // queryCardPayDetail_Before.
                tradeId = RevokeData.getInstance().tradeId;
                queryCardPayDetail_Before();
                break;
            case "refund":
                title = "消费退货交易";
                final String refundAmount = FormatterUtil.
                        getCoinFormatterIsCNY(Double.parseDouble(RefundData.getInstance().refundAmount) * 100);
                mEmvTradeEntity.setAmount((int) Double.parseDouble(refundAmount));
                tv_amount.setText(RefundData.getInstance().refundAmount);
                // A return keeps the amount from the request data, but still looks up the original
                // trade so that a missing order ends the screen.
                tradeId = RefundData.getInstance().tradeId;
                queryCardPayDetail_Before();
                break;
            default:
        }

        setTopTitle(title);
    }

    /**
     * 交易前查询订单
     */
    private void queryCardPayDetail_Before() {
        HttpManager.getInstance(this).queryCardPayDetail(tradeId, "", new HttpCallback() {
            @Override
            public void onSuccess(String resultDesc) {
                try {
                    JSONObject jsonObject = new JSONObject(resultDesc);
                    String return_code = jsonObject.getString("return_code");
                    if (!return_code.equals("10000")) {
                        //原交易不存在
                        handleCallBack(SDKErrorTypeEnum.OLD_TRADE_NOT_FOUND);
                        finishActivity();
                        return;
                    }
                    final String amount = jsonObject.getString("amount");

                    // 撤销交易时使用原交易的实际金额，退货交易时使用请求数据传入的金额
                    if ("consume_revoke".equals(type)) {
                        DecimalFormat df = new DecimalFormat();
                        // Arith.mul's product is turned into a string and parsed by a default
                        // DecimalFormat, and intValue drops any fraction. For amount "12.34", a
                        // product of 1234.0 gives 1234 cents.
                        int lAmount = Objects.requireNonNull(df.parse(Arith.mul(Double.parseDouble(amount), 100.00) + "")).intValue();
                        mEmvTradeEntity.setAmount(lAmount);
                        tv_amount.setText(amount);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handleCallBack(SDKErrorTypeEnum.SDK_SYSTEM_ERROR);
                    finishActivity();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                handleCallBack(SDKErrorTypeEnum.SDK_SYSTEM_ERROR);
                finishActivity();
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_swing_card;
    }

    @Override
    protected void finishActivity() {
        // Stops the pending card check first so the reader is released, then closes. onDestroy
        // calls this again, so cancelCheckCard can run twice for one screen.
        try {
            controller.readCardOptV2.cancelCheckCard();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    public void onCheckCardSuccess() {
        refreshView();
    }

    @Override
    public void onTimeout() {
        handleCallBack(SDKErrorTypeEnum.DEVICE_CHECK_CARD_TIMEOUT);
        finishActivity();
    }

    @Override
    public void onCheckCardError(int errCode, String errMsg) {
        handleCallBack(SDKErrorTypeEnum.DEVICE_CHECK_CARD_ERROR);
        finishActivity();
    }

    @Override
    public void onInput(int len) {

    }

    @Override
    public void onConfirm(byte[] data, boolean isNonePin) {

    }

    @Override
    public void onCancel() {
        handleCallBack(SDKErrorTypeEnum.CONSUME_CANCEL);
        finishActivity();
    }

    @Override
    public void onPinInputError(int errCode, String errMsg) {
        handleCallBack(SDKErrorTypeEnum.CONSUME_INPUT_EXPT);
        finishActivity();
    }

    @Override
    public void onEmvFinish() {
        // 取消loadingDialog
        dismissLoadingDialog();
        // 要切换根据不同的交易选择是否返回的类型字符串
        final String type = getIntent().getStringExtra("type");
        switch (type) {
            case "consume": {
                Intent intent = new Intent(this, LandscapeActivity.class);
                startActivityForResult(intent, Landscape_REQUEST_ID);
                break;
            }
            case "consume_revoke":
                // 消费撤销交易
                revokeConsume();
                break;
            case "refund":
                // 消费退货交易
                refund();
                break;
            default:
        }
    }

    /**
     * Builds the F54 value as a run of tag, two-digit length and value, in tag order 16, 24, 25,
     * 26, 27, 28, 29. Tags 24 and 25 appear only when a location is known.
     */
    public String getNo21(String cardNo) {
        String f54 = "";
        // 取卡号后六位作为随机数
        final String random = cardNo.substring(cardNo.length() - 6);
        // Any failure inside this try returns whatever was appended before it. For example, a null
        // serial leaves the field empty.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);

            byte[] dataOut = new byte[4];
            // The security service fills the 4-byte buffer with the cipher of the random digits.
            // Tag 28 below hex-encodes it.
            controller.securityOptV2.getTUSNEncryptData(random, dataOut);

            String sn = controller.basicOptV2.getSysParam("TUSN");
            // NO.21 调用获取SerialID方法
            f54 = f54 + "16" + leftFill0(sn.length()) + sn;

            // WifiAddress holds longitude and latitude joined by the separator. Without the
            // separator there is no latitude, and so no location.
            String[] location = ParamConfig.WifiAddress.split("和", -1);
            String longitude = location[0];
            String latitude = location.length > 1 ? location[1] : "";

            if (!TextUtils.isEmpty(longitude) && !"+0".equals(longitude) && !TextUtils.isEmpty(latitude) && !"+0".equals(latitude)) {
                // 经度
                if (longitude.length() > 10) {
                    // Only the longitude is cut to 10 characters; the latitude goes in at full
                    // length. For example, "116.3974283" (11 characters) becomes "116.397428",
                    // giving "24" + "10" + "116.397428".
                    longitude = longitude.substring(0, 10);
                }
                f54 = f54 + "24" + leftFill0(longitude.length()) + longitude;
                // 纬度
                f54 = f54 + "25" + leftFill0(latitude.length()) + latitude;
            }

            // 第三方的标识码
            f54 = f54 + "2605P3903";
            // 随机数
            f54 = f54 + "27" + leftFill0(random.length()) + random;
            // 设备序列号的密文
            final String tag28 = ByteUtil.bytes2HexStr(dataOut);
            // Four bytes always give 8 hex characters, so this segment is "2808" followed by the
            // hex.
            f54 = f54 + "28" + leftFill0(tag28.length()) + tag28;
            // 软件的版本号
            f54 = f54 + "29" + leftFill0(String.valueOf(packageInfo.versionCode).length()) + packageInfo.versionCode;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return f54;
    }

    /**
     * Produces the two-digit length used in F54. For example, 7 gives "07" and 42 gives "42".
     * Lengths of 100 or more come out as three characters.
     */
    private String leftFill0(int len) {
        if (len < 10) {
            return "0" + len;
        } else {
            return String.valueOf(len);
        }
    }

    /**
     * 消费
     */
    private void consume() {
        mEmvTradeEntity.terminalNo = SPInstance.get("PN", "");
        RequestDataEntity requestData = new RequestDataEntity();
        requestData.setF3("000000");
        // Amounts are sent as 12 zero-padded digits of cents.
        requestData.setF4(formatAmount(mEmvTradeEntity.getAmount()));
        requestData.setF11(AppUtils.getConsumeVouCherNo(SPInstance));

        // f22 was written by the Handler's PIN branches from the card type and whether a PIN block
        // came back.
        requestData.setF22(mEmvTradeEntity.f22);
        // For chip cards, the serial number and track 2 come from readChipDataForOnline. For a
        // magnetic card, track 2 comes from findMagCard with '=' replaced by 'D', and this
        // activity sets no serial number.
        requestData.setF23(mEmvTradeEntity.getCardSerialNo());
        requestData.setF25("00");
        requestData.setF26("12");
        requestData.setF35(mEmvTradeEntity.getTrack2());
        requestData.setF41(mEmvTradeEntity.getTerminalNo());
        requestData.setF49("156");
        requestData.setF52(mEmvTradeEntity.getPINCipher());
        // Built from the card number; see getNo21 for its layout.
        requestData.setF54(getNo21(mEmvTradeEntity.getCardNo()));
        requestData.setF55(mEmvTradeEntity.getICC55());
        // show wait dialog
        switchToWaitingView();
        HttpManager.getInstance(this).consume(requestData, mEmvTradeEntity.getEXPDate(), ConsumeData.getInstance().outTradeNo, new HttpCallback() {
            @Override
            public void onSuccess(String resultDesc) {

                try {
                    JSONObject jsonObject = new JSONObject(resultDesc);
                    final String result = jsonObject.getString("result");
                    if (result.equals("0")) {
                        final JSONObject responseData = jsonObject.getJSONObject("responseData");
                        if (!responseData.isNull("f39")) {
                            final String f39 = responseData.getString("f39");
                            if (f39.equals("00")) {
                                // 发起查询
                                final String tradeId = jsonObject.getString("tradeId");
                                queryCardPayDetail(tradeId);
                            } else {
                                // msg is read before onError is called. A reply without "msg"
                                // throws into the catch, so the caller gets CONSUME_UPLOAD_EXPT
                                // instead of the f39 error.
                                final String msg = jsonObject.getString("msg");
                                callback.onError(f39, BankCardAppendix.getBankCardMsg(f39));
                                // Copying the launch intent keeps the original extras for the
                                // error screen. Only the target class changes and f39 and msg are
                                // added.
                                Intent intent = new Intent(getIntent());
                                intent.setClass(SunmiSwingCardActivity.this, ShowErrorActivity.class);
                                intent.putExtra("f39", f39);
                                intent.putExtra("msg", "应答码:" + f39 + "," + msg);
                                startActivity(intent);
                                finishActivity();
                            }
                        } else {
                            // "88" is the code this SDK reports when the host reply lacks f39.
                            callback.onError("88", "f39返参为空");
                            Intent intent = new Intent(getIntent());
                            intent.setClass(SunmiSwingCardActivity.this, ShowErrorActivity.class);
                            intent.putExtra("msg", " 错误描述：f39返回null");
                            startActivity(intent);
                            finishActivity();
                        }
                    } else {
                        // A non-"0" result is forwarded with the server's own code and message.
                        final String msg = jsonObject.getString("msg");
                        callback.onError(result, msg);
                        Intent intent = new Intent(getIntent());
                        intent.setClass(SunmiSwingCardActivity.this, ShowErrorActivity.class);
                        intent.putExtra("msg", "错误码：" + result + " 错误描述：" + msg);
                        startActivity(intent);
                        finishActivity();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any JSON or parsing failure in the reply ends the trade as
                    // CONSUME_UPLOAD_EXPT.
                    handleCallBack(SDKErrorTypeEnum.CONSUME_UPLOAD_EXPT);
                    finishActivity();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                handleCallBack(SDKErrorTypeEnum.CONSUME_SYSTEM_EXPT);
                finishActivity();
            }
        });
    }

    /**
     * Runs after the host approves (f39 "00") and fetches the details of the new trade. A
     * return_code other than "10000" is forwarded as onError with return_msg. A malformed reply
     * reports SDK_SYSTEM_ERROR. Otherwise the details are rewritten and the success callback
     * matching type is called.
     */
    private void queryCardPayDetail(String tradeId) {
        HttpManager.getInstance(this).queryCardPayDetail(tradeId, "", new HttpCallback() {
            @Override
            public void onSuccess(String resultDesc) {

                try {
                    JSONObject jsonObject = new JSONObject(resultDesc);
                    String return_code = jsonObject.getString("return_code");
                    if (!return_code.equals("10000")) {
                        final String status_msg = jsonObject.getString("return_msg");
                        callback.onError(return_code, status_msg);
                        finishActivity();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handleCallBack(SDKErrorTypeEnum.SDK_SYSTEM_ERROR);
                    finishActivity();
                    return;
                }

                Log.e("wcl", "onSuccess resultDesc：" + resultDesc);
                // The whole reply is mapped onto TranDetail by Gson. Then the begin time is
                // reformatted and the original trade id and trade type are filled in before it is
                // serialized back into tradeResult.
                final TranDetail tranDetail = new Gson().fromJson(resultDesc, TranDetail.class);
                Log.e("wcl", "解析详情:" + tranDetail.toString());
                final String time = tranDetail.getTradeBeginTime();
                tranDetail.setTradeBeginTime(DateUtil.dealDateFormat(time));
                // The original id comes from the intent's "tradeId" extra, not from the tradeId
                // field that was filled from RevokeData or RefundData.
                tranDetail.setOriginalTradeId(getIntent().getStringExtra("tradeId"));
                tranDetail.setTradeType(TransTypeUtils.getTradeTypeByType(type));
                final String tradeResult = new Gson().toJson(tranDetail);

                // A sale goes on to LandscapeBeforeActivity. Voids and returns go to
                // ShowSuccessActivity. All three receive tradeResult and the device type.
                switch (type) {
                    case "consume": {
                        callback.onConsumeSuccess(tradeResult);
                        Intent intentConsume = new Intent(getIntent());
                        intentConsume.setClass(SunmiSwingCardActivity.this, LandscapeBeforeActivity.class);
                        intentConsume.putExtra("resultDesc", tradeResult);
                        intentConsume.putExtra("deviceType", DeviceTypeEnum.SUNMI.firm());
                        startActivity(intentConsume);
                        finishActivity();
                        break;
                    }
                    case "consume_revoke": {
                        callback.onRevokeSuccess(tradeResult);
                        Intent intentRevoke = new Intent(getIntent());
                        intentRevoke.setClass(SunmiSwingCardActivity.this, ShowSuccessActivity.class);
                        intentRevoke.putExtra("resultDesc", tradeResult);
                        intentRevoke.putExtra("deviceType", DeviceTypeEnum.SUNMI.firm());
                        startActivity(intentRevoke);
                        finishActivity();
                        break;
                    }
                    case "refund": {
                        callback.onRefundSuccess(tradeResult);
                        Intent intentRefund = new Intent(getIntent());
                        intentRefund.setClass(SunmiSwingCardActivity.this, ShowSuccessActivity.class);
                        intentRefund.putExtra("resultDesc", tradeResult);
                        intentRefund.putExtra("deviceType", DeviceTypeEnum.SUNMI.firm());
                        startActivity(intentRefund);
                        finishActivity();
                        break;
                    }
                    default:
                }
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                handleCallBack(SDKErrorTypeEnum.CONSUME_SYSTEM_EXPT);
                finishActivity();
            }
        });
    }

    /**
     * 退货
     */
    private void refund() {
        mEmvTradeEntity.terminalNo = SPInstance.get("PN", "");
        RequestDataEntity requestData = new RequestDataEntity();
        requestData.setF3("200000");
        requestData.setF4(formatAmount(mEmvTradeEntity.getAmount()));
        requestData.setF11(AppUtils.getConsumeVouCherNo(SPInstance));
        requestData.setF22(mEmvTradeEntity.f22);
        requestData.setF23(mEmvTradeEntity.getCardSerialNo());
        requestData.setF25("00");
        requestData.setF26("12");
        requestData.setF35(mEmvTradeEntity.getTrack2());
        requestData.setF41(mEmvTradeEntity.getTerminalNo());
        requestData.setF49("156");
        requestData.setF52(mEmvTradeEntity.getPINCipher());
        requestData.setF54(getNo21(mEmvTradeEntity.getCardNo()));
        requestData.setF55(mEmvTradeEntity.getICC55());
        requestData.setF55(mEmvTradeEntity.getICC55());
        // show wait dialog
        switchToWaitingView();
        HttpManager.getInstance(this).refund(requestData, tradeId, mEmvTradeEntity.getEXPDate(), RefundData.getInstance().outTradeNo, new HttpCallback() {
            @Override
            public void onSuccess(String resultDesc) {
                try {
                    JSONObject jsonObject = new JSONObject(resultDesc);
                    final String result = jsonObject.getString("result");
                    if (result.equals("0")) {
                        final JSONObject responseData = jsonObject.getJSONObject("responseData");
                        if (!responseData.isNull("f39")) {
                            final String f39 = responseData.getString("f39");
                            if (f39.equals("00")) {
                                // 发起成功查询
                                final String tradeId = jsonObject.getString("tradeId");
                                queryCardPayDetail(tradeId);
                            } else {
                                callback.onError(f39, BankCardAppendix.getBankCardMsg(f39));
                                Intent intent = new Intent(getIntent());
                                intent.setClass(SunmiSwingCardActivity.this, ShowErrorActivity.class);
                                intent.putExtra("msg", "应答码:" + f39 + "," + BankCardAppendix.getBankCardMsg(f39));
                                startActivity(intent);
                                finishActivity();
                            }
                        } else {
                            callback.onError("88", "f39返参为空");
                            Intent intent = new Intent(getIntent());
                            intent.setClass(SunmiSwingCardActivity.this, ShowErrorActivity.class);
                            intent.putExtra("msg", "错误描述：f39返回null");
                            startActivity(intent);
                            finishActivity();
                        }
                    } else {
                        final String msg = jsonObject.getString("msg");
                        callback.onError(result, msg);
                        Intent intent = new Intent(getIntent());
                        intent.setClass(SunmiSwingCardActivity.this, ShowErrorActivity.class);
                        intent.putExtra("msg", "错误码：" + result + " 错误描述：" + msg);
                        startActivity(intent);
                        finishActivity();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handleCallBack(SDKErrorTypeEnum.CONSUME_UPLOAD_EXPT);
                    finishActivity();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                handleCallBack(SDKErrorTypeEnum.SDK_SYSTEM_ERROR);
                finishActivity();
            }
        });
    }

    /**
     * 撤销
     */
    private void revokeConsume() {
        mEmvTradeEntity.terminalNo = SPInstance.get("PN", "");
        RequestDataEntity requestData = new RequestDataEntity();
        requestData.setF3("200000");
        requestData.setF4(formatAmount(mEmvTradeEntity.getAmount()));
        requestData.setF11(AppUtils.getConsumeVouCherNo(SPInstance));
        requestData.setF22(mEmvTradeEntity.f22);
        requestData.setF23(mEmvTradeEntity.getCardSerialNo());
        requestData.setF25("00");
        requestData.setF26("12");
        requestData.setF35(mEmvTradeEntity.getTrack2());
        requestData.setF41(mEmvTradeEntity.getTerminalNo());
        requestData.setF49("156");
        requestData.setF52(mEmvTradeEntity.getPINCipher());
        requestData.setF54(getNo21(mEmvTradeEntity.getCardNo()));
        requestData.setF55(mEmvTradeEntity.getICC55());
        requestData.setF55(mEmvTradeEntity.getICC55());
        // show wait dialog
        switchToWaitingView();
        HttpManager.getInstance(this).revokeConsume(requestData, tradeId, mEmvTradeEntity.getEXPDate(), RevokeData.getInstance().outTradeNo, new HttpCallback() {
            @Override
            public void onSuccess(String resultDesc) {
                try {
                    JSONObject jsonObject = new JSONObject(resultDesc);
                    final String result = jsonObject.getString("result");
                    if (result.equals("0")) {
                        final JSONObject responseData = jsonObject.getJSONObject("responseData");
                        if (!responseData.isNull("f39")) {
                            final String f39 = responseData.getString("f39");
                            if (f39.equals("00")) {
                                // 发起成功查询
                                final String tradeId = jsonObject.getString("tradeId");
                                queryCardPayDetail(tradeId);
                            } else {
                                callback.onError(f39, BankCardAppendix.getBankCardMsg(f39));
                                Intent intent = new Intent(getIntent());
                                intent.setClass(SunmiSwingCardActivity.this, ShowErrorActivity.class);
                                intent.putExtra("msg", "应答码:" + f39 + "," + BankCardAppendix.getBankCardMsg(f39));
                                startActivity(intent);
                                finishActivity();
                            }
                        } else {
                            callback.onError("88", "f39返参为空");
                            Intent intent = new Intent(getIntent());
                            intent.setClass(SunmiSwingCardActivity.this, ShowErrorActivity.class);
                            intent.putExtra("msg", "错误描述：f39返回null");
                            startActivity(intent);
                            finishActivity();
                        }
                    } else {
                        final String msg = jsonObject.getString("msg");
                        callback.onError(result, msg);
                        Intent intent = new Intent(getIntent());
                        intent.setClass(SunmiSwingCardActivity.this, ShowErrorActivity.class);
                        intent.putExtra("msg", "错误码：" + result + " 错误描述：" + msg);
                        startActivity(intent);
                        finishActivity();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handleCallBack(SDKErrorTypeEnum.CONSUME_UPLOAD_EXPT);
                    finishActivity();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                handleCallBack(SDKErrorTypeEnum.SDK_SYSTEM_ERROR);
                finishActivity();
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Zero-pads cents to 12 digits. For example, 1234 becomes "000000001234".
     */
    private static String formatAmount(long amount) {
        DecimalFormat df = new DecimalFormat("000000000000");
        return df.format(amount);
    }

    /**
     * Called from binder threads (findMagCard, onRequestShowPinPad) as well as from the Handler,
     * so the view update is posted to the UI thread.
     */
    private void refreshView() {
        // UI Changes
        runOnUiThread(() -> {
            EditText edtCardNo = findViewById(R.id.edt_cardNo);
            edtCardNo.setText(mEmvTradeEntity.getCardNo());
            findViewById(R.id.tv_tip).setVisibility(View.VISIBLE);
        });

    }

    @Override
    protected void onDestroy() {
        finishActivity();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == Landscape_REQUEST_ID){
            if ("consume".equals(type)) {
                consume();
            }
        }
    }

    /**
     * Vendor callbacks arrive on binder threads. Posting to this main-looper Handler lets dialogs
     * and view changes run on the UI thread and serializes the replies to the kernel.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case EMV_APP_SELECT:
                    final String[] candiNames = (String[]) msg.obj;
                    // The negative button answers the kernel with -1 through the helper onClick
                    // below. The positive button answers with the ticked index.
                    mAppSelectDialog = new AlertDialog.Builder(SunmiSwingCardActivity.this)
                            .setTitle("请选择应用")
                            .setNegativeButton("取消", this::onClick)
                            .setPositiveButton("确定",
                                    (dialog1, which) -> importAppSelect(mSelectIndex))
                            .setSingleChoiceItems(candiNames, 0, (dialog1, which) -> {
                        mSelectIndex = which;
                                // 日志打印
                                LogUtil.e(TAG, "singleChoiceItems which:" + which);
                    }).create();
                    // Reset after the dialog is built so that confirming without touching the list
                    // selects item 0, the pre-checked entry, even if an earlier dialog left
                    // another index.
                    mSelectIndex = 0;
                    mAppSelectDialog.show();
                    break;
                case EMV_FINAL_APP_SELECT:
                    // The final application choice is always accepted with status 0, whatever AID
                    // the kernel reported.
                    importFinalAppSelectStatus(0);
                    break;
                case EMV_CONFIRM_CARD_NO:
                    // The card number is shown and then confirmed to the kernel automatically; the
                    // holder is not asked.
                    mEmvTradeEntity.setCardNo(mCardNo);
                    refreshView();
                    importCardNoStatus(0);
                    break;
                case EMV_CERT_VERIFY:
                    // Certificate verification is not answered back to the kernel here.
                    break;
                case EMV_SHOW_PIN_PAD:
                    initPinPad();
                    break;
                case EMV_ONLINE_PROCESS:
                    readChipDataForOnline();
                    break;
                case EMV_SIGNATURE:
                    importSignatureStatus(0);
                    break;
                case EMV_TRANS_SUCCESS:
                    onEmvFinish();
                    break;
                // A declined or aborted card ends the trade as a card error, as on Landi.
                case EMV_TRANS_FAIL:
                    onCheckCardError(msg.arg1, (String) msg.obj);
                    break;
                case PIN_CLICK_NUMBER:
                    break;
                case PIN_CLICK_PIN:
                    // A PIN block was received. Chip and contactless cards use entry modes "051"
                    // and "071", report success to the kernel, and wait under a loading dialog for
                    // onTransResult. A magnetic card has no kernel, so it uses "021" and goes
                    // straight to onEmvFinish.
                    if (mCardType == AidlConstants.CardType.IC.getValue()) {
                        mEmvTradeEntity.f22 = "051";
                        importPinInputStatus(0);
                        _showLoadingDialog("请稍等。。。");
                    } else if(mCardType == AidlConstants.CardType.NFC.getValue()){
                        mEmvTradeEntity.f22 = "071";
                        importPinInputStatus(0);
                        _showLoadingDialog("请稍等。。。");
                    } else if (mCardType == AidlConstants.CardType.MAGNETIC.getValue()) {
                        mEmvTradeEntity.f22 = "021";
                        onEmvFinish();
                    }
                    break;
                case PIN_CLICK_CONFIRM:
                    // Confirmed without a PIN block. Entry modes end in 2 instead of 1, and the
                    // kernel gets input status 2.
                    if (mCardType == AidlConstants.CardType.IC.getValue()) {
                        mEmvTradeEntity.f22 = "052";
                        importPinInputStatus(2);
                    }else if(mCardType == AidlConstants.CardType.NFC.getValue()){
                        mEmvTradeEntity.f22 = "072";
                        importPinInputStatus(2);
                    } else if (mCardType == AidlConstants.CardType.MAGNETIC.getValue()) {
                        mEmvTradeEntity.f22 = "022";
                        onEmvFinish();
                    }
                    break;
                case PIN_CLICK_CANCEL:
                    // Input status 1 tells the kernel the PIN was cancelled before the trade is
                    // ended as CONSUME_CANCEL.
                    importPinInputStatus(1);
                    onCancel();
                    break;
                case PIN_ERROR:
                    // Input status 3 reports the pad error to the kernel before the trade ends as
                    // CONSUME_INPUT_EXPT.
                    importPinInputStatus(3);
                    handleCallBack(SDKErrorTypeEnum.CONSUME_INPUT_EXPT);
                    finishActivity();
                default:
            }
        }

        // Named helper for the dialog's negative button; the method reference must match
        // DialogInterface.OnClickListener.
        private void onClick(DialogInterface dialog, int which) {
            importAppSelect(-1);
        }
    };

    private void startEmvProcess() {
        startConsume();
    }

    /**
     * Resets the kernel, loads the scheme TLV settings and then opens the reader for all three
     * card types. tryAgain and the confirmation-code dialog re-enter here to read the card again.
     * Any failure ends the trade through onCheckCardError with code 9999.
     */
    private void startConsume() {
        try {
            mEMVOptV2.initEmvProcess();
            initEmvTlvData();
            // The type values are OR-ed so that one checkCard call accepts whichever kind of card
            // is presented first.
            int allType = AidlConstants.CardType.MAGNETIC.getValue()
                    | AidlConstants.CardType.NFC.getValue()
                    | AidlConstants.CardType.IC.getValue();
            controller.readCardOptV2.checkCard(allType, mCheckCardCallback, 60);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(context.getString(R.string.msg_reader_open_exception));
            System.out.println(e.getMessage());
            onCheckCardError(9999,e.getMessage());
        }
    }

    /**
     * The reader fires one find* method for the detected card, or onError. Magnetic cards go
     * straight to the PIN pad, while chip and contactless cards go into the EMV kernel.
     */
    private final CheckCardCallbackV2 mCheckCardCallback = new CheckCardCallbackV2Wrapper() {
        @Override
        public void findMagCard(Bundle bundle) {
            LogUtil.e(TAG, "findMagCard");

            mCardType = AidlConstants.CardType.MAGNETIC.getValue();
            String track2 = Utility.null2String(bundle.getString("TRACK2"));
            String track3 = Utility.null2String(bundle.getString("TRACK3"));
            if (!TextUtils.isEmpty(track2)) {
                // The card number is the part of track 2 before '='. Without a '=', mCardNo keeps
                // its earlier value. If that is empty, nothing further happens and no error is
                // reported.
                int index = track2.indexOf("=");
                if (index != -1) {
                    mCardNo = track2.substring(0, index);
                }
            }
            if (!TextUtils.isEmpty(mCardNo)) {
                mEmvTradeEntity.setCardNo(mCardNo);
                if (track2.contains("=")) {
                    // '=' becomes 'D' so that the track 2 sent in F35 has the same separator as
                    // chip tag 57. For example, "...=2512..." becomes "...D2512...".
                    track2 = track2.replace("=", "D");
                }
                mEmvTradeEntity.setTrack2(track2);
                mEmvTradeEntity.setTrack3(track3);
                refreshView();
                // A magnetic card skips the kernel: the PIN pad opens directly, and the PIN
                // branches of the Handler then call onEmvFinish.
                mHandler.obtainMessage(EMV_SHOW_PIN_PAD).sendToTarget();
            }
        }

        @Override
        public void findICCardEx(Bundle info) throws RemoteException {
            super.findICCardEx(info);
            LogUtil.e(TAG, "findICCardEx:" + info.toString());
            // 发现识别卡片提示音，设备支持则会响，不支持无反应
            controller.basicOptV2.buzzerOnDevice(1, 2750, 200, 0);
            mCardType = AidlConstants.CardType.IC.getValue();
            transactProcess();
        }

        @Override
        public void findRFCardEx(Bundle info) throws RemoteException {
            super.findRFCardEx(info);
            LogUtil.e(TAG, "findRFCardEx:" + info.toString());

            mCardType = AidlConstants.CardType.NFC.getValue();
            transactProcess();
        }


        @Override
        public void onError(int code, String message) {
            String error = "onError:" + message + " -- " + code;
            LogUtil.e(TAG, error);
            Utility.showToast(error, context);

            // For code 206 a sign-in reminder toast is added; the trade still ends as a card error
            // below.
            if (code == 206) {
                runOnUiThread(() -> Toast.makeText(SunmiSwingCardActivity.this, "请检查是否签到或再次进行签到", Toast.LENGTH_LONG).show());
            }

            onCheckCardError(9999,"读取卡信息异常");
        }
    };

    /**
     * Starts the EMV kernel for a chip or contactless card with the amount as a string of cents.
     * Contactless uses flowType 4 and contact uses 1. A failure here is only printed, and no error
     * path runs.
     */
    private void transactProcess() {
        LogUtil.e(TAG, "transactProcess");
        try {
            Bundle bundle = new Bundle();
            bundle.putString("amount", mEmvTradeEntity.getAmount() + "");
            bundle.putString("transType", "00");
            if (mCardType == AidlConstants.CardType.NFC.getValue()) {
                bundle.putInt("flowType", 4);
            } else {
                bundle.putInt("flowType", 1);
            }
            bundle.putInt("cardType", mCardType);
            mEMVOptV2.transactProcessEx(bundle, mEMVListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks a display name for each candidate application: the preferred name, then the label,
     * then the app name, then "". A null or empty list gives an empty array.
     */
    private String[] getCandidateNames(List<EMVCandidateV2> candiList) {
        if (candiList == null || candiList.size() == 0) {
            return new String[0];
        }
        String[] result = new String[candiList.size()];
        for (int i = 0; i < candiList.size(); i++) {
            EMVCandidateV2 candi = candiList.get(i);
            String  name = candi.appPreName;
            name = TextUtils.isEmpty(name) ? candi.appLabel : name;
            name = TextUtils.isEmpty(name) ? candi.appName : name;
            name = TextUtils.isEmpty(name) ? "" : name;
            result[i] = name;
            LogUtil.e(TAG, "EMVCandidateV2: "+name);
        }
        return result;
    }

    /**
     * Opens the PIN pad with the kernel's PIN type, a 60-second timeout, key index 3 and 0 to 12
     * digits. Any exception, including a short card number, is only printed, so no pad appears.
     */
    private void initPinPad() {
        LogUtil.e(TAG, "initPinPad");
        try {
            PinPadConfigV2 pinPadConfig = new PinPadConfigV2();
            pinPadConfig.setPinPadType(0);
            pinPadConfig.setPinType(mPinType);
            pinPadConfig.setOrderNumKey(false);
            // The PAN given to the pad is the 12 digits before the last one. For
            // "1234567890123456", substring(3, 15) gives "456789012345". A card number shorter
            // than 13 digits throws.
            byte[] panBytes = mCardNo.substring(mCardNo.length() - 13, mCardNo.length() - 1).getBytes(StandardCharsets.US_ASCII);
            pinPadConfig.setPan(panBytes);
            // 密码输入超时
            pinPadConfig.setTimeout(60 * 1000);
            pinPadConfig.setPinKeyIndex(3);
            pinPadConfig.setMaxInput(12);
            pinPadConfig.setMinInput(0);
            pinPadConfig.setKeySystem(0);
            pinPadConfig.setAlgorithmType(0);
            mPinPadOptV2.initPinPad(pinPadConfig, mPinPadListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pad events arrive on a binder thread and are passed to the Handler unchanged. The PIN cipher
     * is stored here, before the message is posted.
     */
    private final PinPadListenerV2 mPinPadListener = new PinPadListenerV2.Stub() {
        @Override
        public void onPinLength(int len) {
            LogUtil.e(TAG, "onPinLength:" + len);
            mHandler.obtainMessage(PIN_CLICK_NUMBER, len).sendToTarget();
        }

        @Override
        public void onConfirm(int status, byte[] pinBlock) {
            // A non-null block is stored as hex for F52 and leads to PIN_CLICK_PIN. A null block
            // leads to PIN_CLICK_CONFIRM, the no-PIN branch.
            if (pinBlock != null) {
                String hexStr = ByteUtil.bytes2HexStr(pinBlock);
                LogUtil.e(TAG, "onConfirm pin block received");
                mEmvTradeEntity.setPINCipher(hexStr);

                mHandler.obtainMessage(PIN_CLICK_PIN, pinBlock).sendToTarget();
            } else {
                mHandler.obtainMessage(PIN_CLICK_CONFIRM).sendToTarget();
            }
        }

        @Override
        public void onCancel() {
            LogUtil.e(TAG, "onCancel");
            mHandler.obtainMessage(PIN_CLICK_CANCEL).sendToTarget();
        }

        @Override
        public void onError(int code) {
            LogUtil.e(TAG, "onError:" + code);
            // The vendor message is attached to the message, but the PIN_ERROR branch does not
            // read it.
            String msg = AidlErrorCodeV2.valueOf(code).getMsg();
            mHandler.obtainMessage(PIN_ERROR, code, code, msg).sendToTarget();
        }
    };

    /**
     * Kernel steps that need a UI or a card-number decision are posted to the Handler. Data
     * exchange, terminal risk, pre-GenAC and data storage are answered inline with status 0 or
     * empty data.
     */
    private final EMVListenerV2 mEMVListener = new EMVListenerV2.Stub() {
        @Override
        public void onWaitAppSelect(List<EMVCandidateV2> appNameList, boolean isFirstSelect) {
            LogUtil.e(TAG, "onWaitAppSelect isFirstSelect:" + isFirstSelect);
            String[] candidateNames = getCandidateNames(appNameList);
            mHandler.obtainMessage(EMV_APP_SELECT, candidateNames).sendToTarget();
        }

        @Override
        public void onAppFinalSelect(String tag9F06Value) {
            LogUtil.e(TAG, "onAppFinalSelect tag9F06Value:" + tag9F06Value);

            if (tag9F06Value != null && tag9F06Value.length() > 0) {
                // AID prefixes are matched in the order of the if chain below, so the first
                // matching scheme wins. Only UnionPay, Visa and MasterCard change mAppSelect; the
                // other schemes are only logged.
                boolean isUnionPay = tag9F06Value.startsWith("A000000333");
                boolean isVisa = tag9F06Value.startsWith("A000000003");
                boolean isMaster = tag9F06Value.startsWith("A000000004")
                        || tag9F06Value.startsWith("A000000005");
                boolean isAmericanExpress = tag9F06Value.startsWith("A000000025");
                boolean isJCB = tag9F06Value.startsWith("A000000065");
                boolean isRupay = tag9F06Value.startsWith("A000000524");
                boolean isPure = tag9F06Value.startsWith("D999999999")
                        || tag9F06Value.startsWith("D888888888")
                        || tag9F06Value.startsWith("D777777777")
                        || tag9F06Value.startsWith("D666666666")
                        || tag9F06Value.startsWith("A000000615");

                String paymentType = "unknown";
                if (isUnionPay) {
                    paymentType = "UnionPay";
                    mAppSelect = 0;
                }else if (isVisa) {
                    paymentType = "Visa";
                    mAppSelect = 1;
                }else if (isMaster) {
                    paymentType = "MasterCard";
                    mAppSelect = 2;
                }else if (isAmericanExpress) {
                    paymentType = "AmericanExpress";
                }else if (isJCB) {
                    paymentType = "JCB";
                }else if (isRupay) {
                    paymentType = "Rupay";
                }else if (isPure) {
                    paymentType = "Pure";
                }
                LogUtil.e(TAG, "detect " + paymentType + " card");
            }

            // Posted even when the AID is null or empty. The Handler always accepts it with status
            // 0.
            mHandler.obtainMessage(EMV_FINAL_APP_SELECT, tag9F06Value).sendToTarget();
        }

        @Override
        public void onConfirmCardNo(String cardNo) {
            LogUtil.e(TAG, "onConfirmCardNo cardNo length:" + (cardNo == null ? 0 : cardNo.length()));
            // For chip and contactless cards this is the main source of the card number used by
            // the PIN pad and by getNo21.
            mCardNo = cardNo;
            mHandler.obtainMessage(EMV_CONFIRM_CARD_NO).sendToTarget();
        }

        @Override
        public void onRequestShowPinPad(int pinType, int remainTime) {
            LogUtil.e(TAG, "onRequestShowPinPad pinType:" + pinType + " remainTime:" + remainTime);
            mPinType = pinType;
            // If the kernel asks for a PIN without having confirmed a card number, the number is
            // read from tags 57 and 5A instead.
            if (mCardNo == null) {
                mCardNo = getCardNo();
            }
            mEmvTradeEntity.setCardNo(mCardNo);
            refreshView();
            mHandler.obtainMessage(EMV_SHOW_PIN_PAD).sendToTarget();
        }

        @Override
        public void onRequestSignature() {
            LogUtil.e(TAG, "onRequestSignature");
            mHandler.obtainMessage(EMV_SIGNATURE).sendToTarget();
        }

        @Override
        public void onCertVerify(int certType, String certInfo) {
            LogUtil.e(TAG, "onCertVerify certType:" + certType + " certInfo length:" + (certInfo == null ? 0 : certInfo.length()));
            mHandler.obtainMessage(EMV_CERT_VERIFY).sendToTarget();
        }

        @Override
        public void onOnlineProc() {
            LogUtil.e(TAG, "onOnlineProcess");
            mHandler.obtainMessage(EMV_ONLINE_PROCESS).sendToTarget();
        }

        @Override
        public void onCardDataExchangeComplete() throws RemoteException {
            LogUtil.e(TAG, "onCardDataExchangeComplete");
            if (mCardType == AidlConstants.CardType.NFC.getValue()) {
                // Only contactless cards get a buzzer when the card data exchange ends.
                controller.basicOptV2.buzzerOnDevice(1, 2750, 200, 0);
            }
        }

        @Override
        public void onTransResult(int code, String desc) {
            if (mCardNo == null) {
                mCardNo = getCardNo();
            }
            LogUtil.e(TAG, "onTransResult code:" + code + " desc:" + desc);
            LogUtil.e(TAG, "***************************************************************");
            LogUtil.e(TAG, "****************************End Process************************");
            LogUtil.e(TAG, "***************************************************************");

            // Result 0 completes the card stage and 4 offers a re-read. Result 5 calls onEmvFinish
            // directly on this callback thread instead of through mHandler. Any other code ends
            // the trade as a card error.
            if (code == 0) {
                mHandler.obtainMessage(EMV_TRANS_SUCCESS, code, code, desc).sendToTarget();
            } else if (code == 4) {
                tryAgain();
            } else if (code == 5) {

                onEmvFinish();

            } else {
                mHandler.obtainMessage(EMV_TRANS_FAIL, code, code, desc).sendToTarget();
            }

        }

        @Override
        public void onConfirmationCodeVerified() throws RemoteException {
            LogUtil.e(TAG, "onConfirmationCodeVerified");

            // DF8129 is read with op code 1 and only logged.
            byte[] outData = new byte[512];
            int tlvOpCode = 1;
            int len = mEMVOptV2.getTlv(tlvOpCode,"DF8129",outData);
            if (len > 0) {
                byte[] data = new byte[len];
                System.arraycopy(outData, 0, data, 0, len);
                String hexStr = ByteUtil.bytes2HexStr(data);
                LogUtil.e(TAG, "DF8129: " + hexStr);
            }

            // Powers the card off and then offers a dialog. Pressing OK resets the kernel and
            // starts a fresh card check.
            mReadCardOptV2.cardOff(mCardType);
            runOnUiThread(() -> new android.app.AlertDialog.Builder(SunmiSwingCardActivity.this)
                    .setTitle("See Phone")
                    .setMessage("execute See Phone flow")
                    .setPositiveButton("OK", (dia, which) -> {
                dia.dismiss();
                        try {
                            mEMVOptV2.initEmvProcess();
                            startConsume();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }).show());
        }

        @Override
        public void onRequestDataExchange(String cardNo) throws RemoteException {
            LogUtil.e(TAG, "onRequestDataExchange");
            mEMVOptV2.importDataExchangeStatus(0);
        }

        @Override
        public void onTermRiskManagement() throws RemoteException {
            LogUtil.e(TAG, "onTermRiskManagement");
            mEMVOptV2.importTermRiskManagementStatus(0);
        }

        @Override
        public void onPreFirstGenAC() throws RemoteException {
            LogUtil.e(TAG, "onPreFirstGenAC");
            mEMVOptV2.importPreFirstGenACStatus(0);
        }

        @Override
        public void onDataStorageProc(String[] containerID, String[] containerContent)
                throws RemoteException {
            LogUtil.e(TAG, "onDataStorageProc,");
            // The container data from the card is not used; empty arrays are imported back.
            String[] tags = new String[0];
            String[] values = new String[0];
            mEMVOptV2.importDataStorage(tags, values);
        }
    };

    /**
     * Loads the scheme settings into the kernel with op codes 1, 7 and 5. Tags and values are
     * paired by index, so each pair of arrays must keep the same length and order. A
     * RemoteException is only printed, and the card check still starts.
     */
    private void initEmvTlvData() {
        try {
            String[] tagsPayPass = {
                    "DF8117","DF8118","DF8119",
                    "DF811F","DF811E","DF812C",
                    "DF8123","DF8124","DF8125",
                    "DF8126","DF811B","DF811D",
                    "DF8122","DF8120","DF8121"
            };
            String[] valuesPayPass = {
                    "E0","F8","F8",
                    "E8","00","00",
                    "000000000000","000000100000","999999999999",
                    "000000100000","30","02",
                    "0000000000","000000000000","000000000000"
            };
            mEMVOptV2.setTlvList(1, tagsPayPass, valuesPayPass);

            String[] tagsAE = new String[]{
                    "9F6D", "9F6E" ,"9F33","9F35", "DF8168", "DF8167", "DF8169","DF8170"
            };
            String[] valuesAE = new String[]{
                    "C0", "D8E00000", "E0E888", "22", "00", "00", "00","60"
            };
            mEMVOptV2.setTlvList(7, tagsAE, valuesAE);

            String[] tagsJCB = new String[]{
                    "9F53", "DF8161"
            };
            String[] valuesJCB = new String[]{
                    "708000", "7F00"
            };
            mEMVOptV2.setTlvList(5, tagsJCB, valuesJCB);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads tags 57 and 5A together. Tag 57 is preferred, and its card number and expiry are taken
     * through parseTrack2. Tag 5A is returned raw. A read failure or a missing tag returns "".
     */
    private String getCardNo() {
        LogUtil.e(TAG, "getCardNo");
        try {
            String[] tagList = {"57", "5A"};
            byte[] outData = new byte[256];
            int len = mEMVOptV2.getTlvList(0, tagList, outData);
            if (len <= 0) {
                // No cardNo
                LogUtil.e(TAG, "getCardNo error,code:" + len);
                return "";
            } else {
                // Only the first len bytes of the 256-byte buffer hold TLV data, so they are
                // copied before parsing.
                byte[] bytes = Arrays.copyOf(outData, len);
                Map<String, TLV> tlvMap = TLVUtil.buildTLVMap(bytes);
                // A missing or empty 57 falls back to 5A; with neither, the number is empty.
                if (tlvMap.get("57") != null && !TextUtils.isEmpty(tlvMap.get("57").getValue())) {
                    final TLV tlv57 = tlvMap.get("57");
                    CardInfo cardInfo = parseTrack2(tlv57.getValue());
                    // The expiry from tag 57 is kept as a fallback. readChipDataForOnline
                    // overwrites it only when tag 5F24 is present.
                    mEmvTradeEntity.setEXPDate(cardInfo.expireDate);
                    LogUtil.e(TAG, "卡有效期长度：" + (cardInfo.expireDate == null ? 0 : cardInfo.expireDate.length()));
                    return  cardInfo.cardNo;
                } else {
                    if (tlvMap.get("5A") != null && !TextUtils.isEmpty(tlvMap.get("5A").getValue())) {
                        return  tlvMap.get("5A").getValue();
                    } else {
                        return "";
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Splits filtered track 2 at '=' or, failing that, at 'D'. The card number comes before the
     * separator, then 4 expiry digits, then 3 service-code digits. For "1234D25122010", the card
     * number is "1234", the expiry "2512" and the service code "201". Without a separator, an
     * empty CardInfo is returned.
     */
    public static CardInfo parseTrack2(String track2) {
        LogUtil.e(TAG, "parseTrack2");
        String track_2 = stringFilter(track2);
        int index = track_2.indexOf("=");
        if (index == -1) {
            index = track_2.indexOf("D");
        }
        CardInfo cardInfo = new CardInfo();
        if (index == -1) return cardInfo;

        String cardNumber = "";
        if (track_2.length() > index) {
            cardNumber = track_2.substring(0, index);
        }

        String expiryDate = "";
        // The test is strict. For "1234D2512" (length 9, separator at 4), 9 > 9 is false, so the
        // expiry stays "".
        if (track_2.length() > (index + 5)) {
            expiryDate = track_2.substring(index + 1, index + 5);
        }

        String serviceCode = "";
        if (track_2.length() > (index + 8)) {
            serviceCode = track_2.substring(index + 5, index + 8);
        }

        LogUtil.e(TAG, "cardNumber length:" + cardNumber.length() + " expireDate length:" + expiryDate.length() + " serviceCode length:" + serviceCode.length());
        cardInfo.cardNo = cardNumber;
        cardInfo.expireDate = expiryDate;
        cardInfo.serviceCode = serviceCode;
        return cardInfo;
    }

    /**
     * Keeps only digits, '=' and 'D'. This also removes hex padding such as a trailing 'F'; for
     * example, "1234D2512F" becomes "1234D2512".
     */
    static String stringFilter(String source) {
        String regEx = "[^0-9=D]";
        Pattern p = Pattern.compile(regEx);
        Matcher matcher = p.matcher(source);
        // 过滤特殊字符
        return matcher.replaceAll("").trim();
    }

    /**
     * Asks for the card to be presented again, then restarts the whole card check through
     * startConsume.
     */
    private void tryAgain() {
        try {
            runOnUiThread(() -> new AlertDialog.Builder(this)
                    .setTitle("Try again")
                    .setMessage("Please read the card again")
                    .setPositiveButton("OK", (dia, which) -> {
                dia.dismiss();
                startConsume();
            }).show());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This and the following import helpers forward one status to the kernel. A failure is only
     * printed, so the flow continues as if it was sent.
     */
    private void importFinalAppSelectStatus(int status) {
        try {
            LogUtil.e(TAG, "importFinalAppSelectStatus status:" + status);
            mEMVOptV2.importAppFinalSelectStatus(status);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void importAppSelect(int selectIndex) {
        LogUtil.e(TAG, "importAppSelect selectIndex:" + selectIndex);
        try {
            mEMVOptV2.importAppSelect(selectIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void importSignatureStatus(int status) {
        LogUtil.e(TAG, "importSignatureStatus status:" + status);
        try {
            mEMVOptV2.importSignatureStatus(status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The PIN type from onRequestShowPinPad is sent together with the result code (0 success, 1
     * cancel, 2 no PIN block, 3 error).
     */
    private void importPinInputStatus(int inputResult) {
        LogUtil.e(TAG, "importPinInputStatus:" + inputResult);
        try {
            mEMVOptV2.importPinInputStatus(mPinType, inputResult);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a worker thread because it makes several blocking service calls. For chip and
     * contactless cards it collects the serial number, expiry, track 2 and the F55 chip data
     * before answering the online step. Magnetic cards only send the answer.
     */
    private void readChipDataForOnline() {
        new Thread(() -> {
            try {
                if (AidlConstants.CardType.MAGNETIC.getValue() != mCardType) {
                    String CARD_SN = "";
                    String EXPIRED_DATE = "";
                    String TRACK2 = "";
                    int tlvOpCode = 0;
                    byte[] outData = new byte[1024];

                    int len = mEMVOptV2.getTlv(tlvOpCode, "5F34", outData);
                    if (len > 0) {
                        byte[] data = new byte[len];
                        System.arraycopy(outData, 0, data, 0, len);
                        String hexStr = ByteUtil.bytes2HexStr(data);
                        // getTLV_v takes the value part of the returned tag hex.
                        CARD_SN = TLVUtil.getTLV_v(hexStr);
                        LogUtil.e(TAG, "5F34: " + hexStr);
                    }else{
                        LogUtil.e(TAG, "卡序列号为空");
                    }

                    len = mEMVOptV2.getTlv(tlvOpCode, "5F24", outData);
                    if (len > 0) {
                        byte[] data = new byte[len];
                        System.arraycopy(outData, 0, data, 0, len);
                        String hexStr = ByteUtil.bytes2HexStr(data);
                        EXPIRED_DATE = TLVUtil.getTLV_v(hexStr);
                        LogUtil.e(TAG, "5F24 length: " + len);
                    }else{
                        LogUtil.e(TAG, "卡有效期为空");
                    }
                    len = mEMVOptV2.getTlv(tlvOpCode, "57", outData);
                    if (len > 0) {
                        byte[] data = new byte[len];
                        System.arraycopy(outData, 0, data, 0, len);
                        String hexStr = ByteUtil.bytes2HexStr(data);
                        TRACK2 = TLVUtil.getTLV_v(hexStr);
                        LogUtil.e(TAG, "57 length: " + len);
                    }else{
                        LogUtil.e(TAG, "卡有效期为空");
                    }

                    LogUtil.e(TAG, "CARD_SN: " + CARD_SN);
                    LogUtil.e(TAG, "EXPIRED_DATE length: " + EXPIRED_DATE.length());
                    LogUtil.e(TAG, "TRACK2 length: " + TRACK2.length());

                    // The serial number is sent with a leading "0". For example, "01" becomes
                    // "001", and a missing tag gives "0".
                    mEmvTradeEntity.setCardSerialNo("0" + CARD_SN);
                    mEmvTradeEntity.setTrack2(TRACK2);
                    mEmvTradeEntity.setTrack3("");
                    // The expiry is replaced only when 5F24 is present, so a value set earlier by
                    // getCardNo survives.
                    if (!StringUtil.isEmpty(EXPIRED_DATE)) {
                        mEmvTradeEntity.setEXPDate(EXPIRED_DATE);
                    }

                    String ic55Data = getIc55Data();
                    LogUtil.e(TAG, "IC55:  " + ic55Data);
                    // ICC55 is left unset when none of the requested tags return a value.
                    if (!StringUtil.isEmpty(ic55Data)) {
                        mEmvTradeEntity.setICC55(ic55Data);
                    }
                }
                // Answers the online step with status 0 and empty issuer tags. The host request
                // itself is sent after onEmvFinish.
                importOnlineProcessStatus(0);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while collecting data answers the online step with -1.
                importOnlineProcessStatus(-1);
            }
        }).start();
    }

    /**
     * Builds the F55 chip data from a fixed tag list. Entries with empty values are skipped, and
     * each remaining tag is re-encoded as tag, length and value hex. Any failure returns "".
     */
    private String getIc55Data() {
        try {
            String[] tagList = new String[]{
                    "9F26", "9F27", "9F10", "9F37", "9F36", "95", "9A", "9C", "9F02", "5F2A", "82", "9F1A",
                    "9F03", "9F33", "9F34", "9F35", "9F1E", "84", "9F09", "9F41", "9F63"
            };
            byte[] outData = new byte[2048];
            int tlvOpCode = 0;
            Map<String, TLV> map = new TreeMap<>();
            // For contactless cards, MasterCard (mAppSelect 2) reads with op code 1 and Visa (1)
            // with op code 2. UnionPay and chip cards use 0.
            if (AidlConstants.CardType.NFC.getValue() == mCardType) {
                // QPBOC
                if (mAppSelect == 2) {
                    tlvOpCode = 1;
                } else if (mAppSelect == 1) {
                    tlvOpCode = 2;
                }
            }
            int len = mEMVOptV2.getTlvList(tlvOpCode, tagList, outData);
            if (len > 0) {
                byte[] bytes = Arrays.copyOf(outData, len);
                String hexStr = ByteUtil.bytes2HexStr(bytes);
                Map<String, TLV> tlvMap = TLVUtil.buildTLVMap(hexStr);
                map.putAll(tlvMap);
            }
            StringBuilder sb = new StringBuilder();
            Set<String> keySet = map.keySet();
            // The TreeMap orders tags as strings, so F55 follows sorted tag order rather than the
            // list order. For example, "5F2A" comes before "82", and "9A" comes before "9F02".
            for (String key : keySet) {
                TLV tlv = map.get(key);
                if (tlv == null || StringUtil.isEmpty(tlv.getValue())) {
                    continue;
                }
                sb.append(TLVUtil.revertToHexStr(tlv));
            }

            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Sends the online result with tags 71, 72, 91, 8A and 89 all empty. A negative length is
     * logged as an error code; otherwise the kernel's output is logged as hex.
     */
    private void importOnlineProcessStatus(int status) {
        LogUtil.e(TAG, "importOnlineProcessStatus status:" + status);
        try {
            String[] tags = {"71", "72", "91", "8A", "89"};
            String[] values = {"", "", "", "", ""};
            byte[] out = new byte[1024];
            int len = mEMVOptV2.importOnlineProcStatus(status, tags, values, out);
            if (len < 0) {
                LogUtil.e(TAG, "importOnlineProcessStatus error,code:" + len);
            } else {
                byte[] bytes = Arrays.copyOf(out, len);
                String hexStr = ByteUtil.bytes2HexStr(bytes);
                LogUtil.e(TAG, "importOnlineProcessStatus outData:" + hexStr);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from EMV_CONFIRM_CARD_NO, always with status 0.
     */
    private void importCardNoStatus(int status) {
        LogUtil.e(TAG, "importCardNoStatus status:" + status);
        try {
            mEMVOptV2.importCardNoStatus(status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
