/*
 * Runs one bank-card sale, void or refund on a Landi terminal, chosen by the "type" intent extra
 * ("consume", "consume_revoke" or "refund"). onCreate sets the trade amount and starts the
 * card-reading EMV process. For void and refund it also looks up the original trade through
 * queryCardPayDetail_Before. The activity receives the processor's callbacks in order: card read,
 * PIN confirmed, EMV finished. It then builds a RequestDataEntity from the shared mEmvTradeEntity
 * and sends it through HttpManager. A sale first detours through LandscapeActivity and is sent
 * from onActivityResult. On an "00" bank reply, queryCardPayDetail fetches the new trade, reports
 * it to the SDK callback and opens a result screen; every failure reports an error and closes
 * through finishActivity.
 */
package com.elrazo.hk_saas_pos_standard_sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elrazo.hk_saas_pos_standard_sdk.R;
import com.elrazo.hk_saas_pos_standard_sdk.base.BaseSdkActivity;
import com.elrazo.hk_saas_pos_standard_sdk.device.landi.CardTypeConstant;
import com.elrazo.hk_saas_pos_standard_sdk.device.landi.LandiDeviceManager;
import com.elrazo.hk_saas_pos_standard_sdk.device.landi.LandiEmvProcessor;
import com.elrazo.hk_saas_pos_standard_sdk.device.landi.OnEmvProcessListener;
import com.elrazo.hk_saas_pos_standard_sdk.entity.ConsumeData;
import com.elrazo.hk_saas_pos_standard_sdk.entity.EmvTradeEntity;
import com.elrazo.hk_saas_pos_standard_sdk.entity.RefundData;
import com.elrazo.hk_saas_pos_standard_sdk.entity.RequestDataEntity;
import com.elrazo.hk_saas_pos_standard_sdk.entity.RevokeData;
import com.elrazo.hk_saas_pos_standard_sdk.http.HttpManager;
import com.elrazo.hk_saas_pos_standard_sdk.http.thirdpart.HttpCallback;
import com.elrazo.hk_saas_pos_standard_sdk.utils.AppUtils;
import com.elrazo.hk_saas_pos_standard_sdk.utils.Arith;
import com.elrazo.hk_saas_pos_standard_sdk.utils.BankCardAppendix;
import com.elrazo.hk_saas_pos_standard_sdk.utils.DateUtil;
import com.elrazo.hk_saas_pos_standard_sdk.utils.DeviceTypeEnum;
import com.elrazo.hk_saas_pos_standard_sdk.utils.FormatterUtil;
import com.elrazo.hk_saas_pos_standard_sdk.utils.SDKErrorTypeEnum;
import com.elrazo.hk_saas_pos_standard_sdk.utils.SharedPreferencesHelper;
import com.elrazo.hk_saas_pos_standard_sdk.utils.TranDetail;
import com.elrazo.hk_saas_pos_standard_sdk.utils.TransTypeUtils;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the screen and the OnEmvProcessListener passed to LandiEmvProcessor, so the card,
 * PIN and finish events arrive as methods of this class.
 */
public class LandiSwingCardActivity extends BaseSdkActivity implements View.OnClickListener, OnEmvProcessListener {
    /**
     * This activity. queryCardPayDetail and refund build their HttpManager and device calls from it.
     */
    public Context context;
    /**
     * One trade record shared by the whole flow: initTradeBase and queryCardPayDetail_Before set
     * its amount, the EMV processor receives it in startEmvProcess, onConfirm sets f22, and
     * consume, refund and revokeConsume read card data from it to fill the request.
     */
    private EmvTradeEntity mEmvTradeEntity;
    /**
     * Request code for LandscapeActivity; onActivityResult matches it to send the sale once that
     * screen returns.
     */
    public static final int Landscape_REQUEST_ID = 9;
    private final int CONSUME_SHOW_SUCCESS_REQUEST_ID = 12;
    private final int CONSUME_REVOKE_SHOW_SUCCESS_REQUEST_ID = 14;
    private final int CONSUME_REFUND_SHOW_SUCCESS_REQUEST_ID = 16;

    private TextView tv_amount;
    /**
     * Trade kind read once from the intent in initTradeBase. It selects the title, the amount
     * source, which request onEmvFinish sends and which success screen queryCardPayDetail opens.
     */
    private String type;
    /**
     * Left null for a sale. For void it is sent in revokeConsume, and for refund in refund.
     */
    private String tradeId;//撤销、退货时使用的原交易tradeId
    /**
     * Preferences store read for the terminal number under key "PN", and passed to AppUtils to get
     * the voucher number for F11.
     */
    private SharedPreferencesHelper SPInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SPInstance = SharedPreferencesHelper.getInstance(this);
        // initView must run before initTradeBase, because initTradeBase writes the amount into
        // tv_amount, which would still be null otherwise.
        initView();
        context = this;
        initTradeBase();
        // The EMV process starts right after initTradeBase. For sale and refund the amount is
        // already in mEmvTradeEntity at this point, because those cases set it synchronously.
        startEmvProcess();
    }

    /**
     * Builds a fresh EmvTradeEntity and fills it from the global ConsumeData, RevokeData or
     * RefundData singletons according to the intent's "type" extra.
     */
    private void initTradeBase() {
        mEmvTradeEntity = new EmvTradeEntity();
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        String title = "";
        // A missing "type" extra makes this String switch throw NullPointerException. An
        // unrecognised value sets no amount and leaves the title empty.
        switch (type) {
            case "consume":
                title = "消费交易";
                // Converts yuan to fen: "12.34" becomes 1234.0 before formatting. The formatted
                // string is then parsed back and truncated to int, dropping any fraction.
                String tradeAmount = FormatterUtil.getCoinFormatterIsCNY(Double.parseDouble(ConsumeData.getInstance().totalAmount) * 100);
                mEmvTradeEntity.setAmount((int) Double.parseDouble(tradeAmount));
                tv_amount.setText(ConsumeData.getInstance().totalAmount);
                break;
            case "consume_revoke":
                title = "消费撤销交易";
                // A void takes no amount from RevokeData; its amount and display text are filled
                // in only when queryCardPayDetail_Before gets the original trade back.
                tradeId = RevokeData.getInstance().tradeId;
                queryCardPayDetail_Before();//查询交易详情

                break;
            case "refund":
                title = "消费退货交易";
                String refundAmount = FormatterUtil.getCoinFormatterIsCNY(Double.parseDouble(RefundData.getInstance().refundAmount) * 100);
                mEmvTradeEntity.setAmount((int) Double.parseDouble(refundAmount));
                tv_amount.setText(RefundData.getInstance().refundAmount);
                // A refund keeps the amount from RefundData. The later lookup only checks that the
                // original trade exists and does not change this amount.
                tradeId = RefundData.getInstance().tradeId;
                queryCardPayDetail_Before();//查询交易详情
                break;
        }
        // An unknown type still reaches here with title "".
        setTopTitle(title);
    }

    /**
     * 查询交易详情,在发起撤销、退货之前，先查询原交易；撤销时显示并使用原交易的金额。
     */
    private void queryCardPayDetail_Before() {
        // An empty second argument is passed alongside the original tradeId. The reply must be
        // JSON with return_code "10000" for the flow to go on.
        HttpManager.getInstance(this).queryCardPayDetail(tradeId, "", new HttpCallback() {
            @Override
            public void onSuccess(String resultDesc) {
                try {
                    JSONObject jsonObject = new JSONObject(resultDesc);
                    String return_code = jsonObject.getString("return_code");
                    // Any other return code means the original trade can't be used, so the SDK
                    // gets OLD_TRADE_NOT_FOUND and the screen closes before any card is charged.
                    if (!return_code.equals("10000")) {
                        handleCallBack(SDKErrorTypeEnum.OLD_TRADE_NOT_FOUND);
                        finishActivity();
                    } else {
                        // "amount" is read for both void and refund. If the key is missing,
                        // getString throws JSONException, which lands in the catch below as
                        // SDK_SYSTEM_ERROR.
                        String amount = jsonObject.getString("amount");
                        switch (type) {
                            case "consume_revoke":
                                DecimalFormat df = new DecimalFormat();
                                // Converts the original trade's yuan amount to fen. If the product
                                // prints as "1234.0", DecimalFormat parses it and intValue gives
                                // 1234.
                                int lAmount = df.parse(Arith.mul(Double.parseDouble(amount), 100) + "").intValue();
                                mEmvTradeEntity.setAmount(lAmount);
                                tv_amount.setText(amount);
                                break;
                        }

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

    /**
     * Every exit path goes through here, so the card reader's EMV process is stopped before the
     * screen closes. onDestroy calls it as well.
     */
    @Override
    protected void finishActivity() {
        LandiEmvProcessor.getInstance().stopEmvProcess();
        finish();
    }

    private void initView() {
        TextView fuhao = findViewById(R.id.fuhao);
        fuhao.setVisibility(View.VISIBLE);
        // "&yen" renders as the yen/yuan sign in front of the amount.
        fuhao.setText(Html.fromHtml("&yen"));
        tv_amount = findViewById(R.id.tv_amount);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    /**
     * This activity is passed both as the Context and as the listener that receives the EMV
     * events.
     */
    private void startEmvProcess() {
        LandiEmvProcessor.getInstance().startEmvProcess(mEmvTradeEntity, this, this);
    }

    /**
     * First EMV event. Showing the card number and enabling btn_ok lets the user start PIN entry
     * through onClick.
     */
    @Override
    public void onCheckCardSuccess() {
        refreshView();
    }

    /**
     * Timeouts, reader errors, cancel and PIN errors below each report one SDKErrorTypeEnum value
     * and then close the screen.
     */
    @Override
    public void onTimeout() {
        handleCallBack(SDKErrorTypeEnum.DEVICE_CHECK_CARD_TIMEOUT);
        finishActivity();
    }

    @Override
    public void onCheckCardError(int errCode, String errMsg) {
        System.out.println("onCheckCardError:" + errCode);
        System.out.println("onCheckCardError:" + errMsg);
        handleCallBack(SDKErrorTypeEnum.DEVICE_CHECK_CARD_ERROR);
        finishActivity();
    }

    @Override
    public void onInput(int len) {
    }

    /**
     * Runs after PIN entry. It stores in f22 a code chosen by card type, with a different last
     * digit when no PIN was entered. The request builders later copy f22 into F22.
     */
    @Override
    public void onConfirm(byte[] data, boolean isNonePin) {
        //卡类型：1 磁条卡，2 IC卡，3 非接卡
        switch (mEmvTradeEntity.getCardType()) {
            case CardTypeConstant.MAGCARD:
                // Example: a magnetic card with isNonePin true gives "022", and with a PIN it
                // gives "021".
                mEmvTradeEntity.f22 = isNonePin ? "022" : "021";
                break;
            case CardTypeConstant.ICCARD:
                mEmvTradeEntity.f22 = isNonePin ? "052" : "051";
                break;
            case CardTypeConstant.NFCCARD:
                mEmvTradeEntity.f22 = isNonePin ? "072" : "071";
                break;
            // An unknown card type leaves f22 as it was, so the request is sent with that earlier
            // value.
            default:
                break;
        }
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

    /**
     * Last EMV event. It branches on the same "type" extra that initTradeBase stored in the type
     * field.
     */
    @Override
    public void onEmvFinish() {
        //获取到消费类型信息，这个类型是传入进来的。标识消费，消费撤销，退货。显示对应的页面，访问对应的接口
        String tradeType = getIntent().getStringExtra("type");
        switch (tradeType) {
            case "consume":
                // A sale is not sent here. It waits for LandscapeActivity to return, and
                // onActivityResult then calls consume.
                startActivityForResult(new Intent(this, LandscapeActivity.class), Landscape_REQUEST_ID);
                break;
            case "consume_revoke":
                revokeConsume();
                break;
            case "refund":
                refund();
                break;
            default:
                break;
        }

    }

    /**
     * 消费
     */
    private void consume() {
        // Builds the sale request from mEmvTradeEntity and the fixed field values below, shows the
        // waiting view, and posts it with the card's expiry date and the caller's outTradeNo from
        // ConsumeData.
        mEmvTradeEntity.terminalNo = SPInstance.get("PN", "");
        RequestDataEntity requestData = new RequestDataEntity();
        requestData.setF3("000000");
        // The fen amount as a 12-digit zero-padded string; see formatAmount.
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
        try {
            // If the lookup throws NameNotFoundException, F54 is left unset and the request is
            // still sent.
            requestData.setF54(LandiDeviceManager.getInstance().getNo21(this, mEmvTradeEntity.getCardNo()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        requestData.setF55(mEmvTradeEntity.getICC55());

        // The waiting view is switched on before the request, so the user sees progress while the
        // HTTP call runs.
        switchToWaitingView();
        HttpManager.getInstance(this).consume(requestData, mEmvTradeEntity.getEXPDate(), ConsumeData.getInstance().outTradeNo, new HttpCallback() {
            @Override
            public void onSuccess(String resultDesc) {
                try {
                    JSONObject jsonObject = new JSONObject(resultDesc);
                    String result = jsonObject.getString("result");
                    // The reply counts as approved only when result is "0", responseData has a
                    // non-null f39, and that f39 equals "00". Each other case reports an error and
                    // opens ShowErrorActivity.
                    if (result.equals("0")) {
                        JSONObject responseData = jsonObject.getJSONObject("responseData");
                        if (!responseData.isNull("f39")) {
                            String f39 = responseData.getString("f39");
                            if (f39.equals("00")) {
                                // This local tradeId is the new trade's id from the reply and
                                // hides the field of the same name. The detail lookup that follows
                                // uses it.
                                String tradeId = jsonObject.getString("tradeId");
                                queryCardPayDetail(tradeId);
                            } else {
                                callback.onError(f39, BankCardAppendix.getBankCardMsg(f39));
                                // Copying getIntent() carries the caller's original extras into
                                // the error screen together with the message.
                                Intent intent = new Intent(getIntent());
                                intent.setClass(LandiSwingCardActivity.this, ShowErrorActivity.class);
                                intent.putExtra("f39", f39);
                                intent.putExtra("msg", "应答码:" + f39 + "," + BankCardAppendix.getBankCardMsg(f39));
                                startActivity(intent);
                                finishActivity();
                            }
                        } else {
                            // A missing f39 is reported to the SDK as code "88" with a fixed
                            // message.
                            callback.onError("88", "f39返参为空");
                            Intent intent = new Intent(getIntent());
                            intent.setClass(LandiSwingCardActivity.this, ShowErrorActivity.class);
                            intent.putExtra("msg", " 错误描述：f39返回null");
                            startActivity(intent);
                            finishActivity();
                        }
                    } else {
                        String msg = jsonObject.getString("msg");
                        callback.onError(result, msg);
                        Intent intent = new Intent(getIntent());
                        intent.setClass(LandiSwingCardActivity.this, ShowErrorActivity.class);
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
                handleCallBack(SDKErrorTypeEnum.CONSUME_SYSTEM_EXPT);
                finishActivity();
            }
        });
    }

    /**
     * Final step after any approved trade. It fetches the new trade's details, reshapes them into
     * a TranDetail and hands the same JSON to the SDK callback and to the result screen.
     */
    private void queryCardPayDetail(String tradeId) {
        HttpManager.getInstance(context).queryCardPayDetail(tradeId, "", new HttpCallback() {
            @Override
            public void onSuccess(String resultDesc) {
                // A reply that is not JSON or has no return_code ends the flow with a system error.
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(resultDesc);
                    String return_code = jsonObject.getString("return_code");
                    if (!return_code.equals("10000")) {
                        String status_msg = jsonObject.getString("return_msg");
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
                // Only a reply that passed the return_code check reaches Gson, so a malformed body
                // never gets this far.
                Log.e("wcl", "onSuccess resultDesc：" + resultDesc);
                TranDetail tranDetail = new Gson().fromJson(resultDesc, TranDetail.class);
                Log.e("wcl", "解析详情:" + tranDetail.toString());
                String time = tranDetail.getTradeBeginTime();
                // The start time is rewritten through DateUtil before the detail is serialised
                // back to JSON.
                tranDetail.setTradeBeginTime(DateUtil.dealDateFormat(time));
                // The original trade id comes from the intent's "tradeId" extra, not from the
                // tradeId field set in initTradeBase.
                tranDetail.setOriginalTradeId(getIntent().getStringExtra("tradeId"));
                tranDetail.setTradeType(TransTypeUtils.getTradeTypeByType(type));
                String tradeResult = new Gson().toJson(tranDetail);
                // A sale goes on to LandscapeBeforeActivity, while void and refund go to
                // ShowSuccessActivity. Each passes the result JSON and the Landi device type, then
                // closes this screen.
                switch (type) {
                    case "consume"://消费
                        callback.onConsumeSuccess(tradeResult);
                        Intent intentConsume = new Intent(getIntent());
                        intentConsume.setClass(LandiSwingCardActivity.this, LandscapeBeforeActivity.class);
                        intentConsume.putExtra("resultDesc", tradeResult);
                        intentConsume.putExtra("deviceType", DeviceTypeEnum.LANDI.firm());
                        startActivity(intentConsume);
                        finishActivity();
                        break;
                    case "consume_revoke"://撤销
                        callback.onRevokeSuccess(tradeResult);
                        Intent intentRevoke = new Intent(getIntent());
                        intentRevoke.setClass(LandiSwingCardActivity.this, ShowSuccessActivity.class);
                        intentRevoke.putExtra("resultDesc", tradeResult);
                        intentRevoke.putExtra("deviceType", DeviceTypeEnum.LANDI.firm());
                        startActivity(intentRevoke);
                        finishActivity();
                        break;
                    case "refund"://退货
                        callback.onRefundSuccess(tradeResult);
                        Intent intentRefund = new Intent(getIntent());
                        intentRefund.setClass(LandiSwingCardActivity.this, ShowSuccessActivity.class);
                        intentRefund.putExtra("resultDesc", tradeResult);
                        intentRefund.putExtra("deviceType", DeviceTypeEnum.LANDI.firm());
                        startActivity(intentRefund);
                        finishActivity();
                        break;
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // Transport failures during the lookup are reported as CONSUME_SYSTEM_EXPT for
                // every trade type.
                super.onFailure(code, message);
                handleCallBack(SDKErrorTypeEnum.CONSUME_SYSTEM_EXPT);
                finishActivity();
            }
        });

    }

    /**
     * 刷卡退货
     */
    private void refund() {
        // Builds the refund request the same way as consume, but with F3 "200000". It also passes
        // the original tradeId and RefundData's outTradeNo to HttpManager.refund.
        mEmvTradeEntity.terminalNo = SPInstance.get("PN", "");
        RequestDataEntity requestData = new RequestDataEntity();
        requestData.setF3("200000");
        requestData.setF4(formatAmount(mEmvTradeEntity.getAmount()));
        //退货时候需要同时穿系统凭证（不是原交易凭证）退货的时候用系统凭证
        requestData.setF11(AppUtils.getConsumeVouCherNo(SPInstance));
        requestData.setF22(mEmvTradeEntity.f22);
        requestData.setF23(mEmvTradeEntity.getCardSerialNo());
        requestData.setF25("00");
        requestData.setF26("12");
        requestData.setF35(mEmvTradeEntity.getTrack2());
        requestData.setF41(mEmvTradeEntity.getTerminalNo());
        requestData.setF49("156");
        requestData.setF52(mEmvTradeEntity.getPINCipher());
        try {
            requestData.setF54(LandiDeviceManager.getInstance().getNo21(context, mEmvTradeEntity.getCardNo()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        requestData.setF55(mEmvTradeEntity.getICC55());

        switchToWaitingView();
        // The reply is handled exactly as in consume: "0" plus f39 "00" leads to the detail
        // lookup, and anything else ends on ShowErrorActivity.
        HttpManager.getInstance(context).refund(requestData, tradeId, mEmvTradeEntity.getEXPDate(), RefundData.getInstance().outTradeNo, new HttpCallback() {
            @Override
            public void onSuccess(String resultDesc) {
                try {
                    JSONObject jsonObject = new JSONObject(resultDesc);
                    String result = jsonObject.getString("result");
                    if (result.equals("0")) {
                        JSONObject responseData = jsonObject.getJSONObject("responseData");
                        if (!responseData.isNull("f39")) {
                            String f39 = responseData.getString("f39");
                            if (f39.equals("00")) {
                                String tradeId = jsonObject.getString("tradeId");
                                queryCardPayDetail(tradeId);
                            } else {
                                callback.onError(f39, BankCardAppendix.getBankCardMsg(f39));
                                Intent intent = new Intent(getIntent());
                                intent.setClass(LandiSwingCardActivity.this, ShowErrorActivity.class);
                                intent.putExtra("msg", "应答码:" + f39 + "," + BankCardAppendix.getBankCardMsg(f39));
                                startActivity(intent);
                                finishActivity();
                            }
                        } else {
                            callback.onError("88", "f39返参为空");
                            Intent intent = new Intent(getIntent());
                            intent.setClass(LandiSwingCardActivity.this, ShowErrorActivity.class);
                            intent.putExtra("msg", "错误描述：f39返回null");
                            startActivity(intent);
                            finishActivity();
                        }
                    } else {
                        String msg = jsonObject.getString("msg");
                        callback.onError(result, msg);
                        Intent intent = new Intent(getIntent());
                        intent.setClass(LandiSwingCardActivity.this, ShowErrorActivity.class);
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
                // Unlike consume, which reports CONSUME_SYSTEM_EXPT, a transport failure here
                // reports SDK_SYSTEM_ERROR.
                handleCallBack(SDKErrorTypeEnum.SDK_SYSTEM_ERROR);
                finishActivity();
            }
        });
    }

    /**
     * 刷卡消费撤销
     */
    private void revokeConsume() {
        // Builds the void request from the amount that queryCardPayDetail_Before set from the
        // original trade, and sends it with the original tradeId and RevokeData's outTradeNo.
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
        try {
            requestData.setF54(LandiDeviceManager.getInstance().getNo21(this, mEmvTradeEntity.getCardNo()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        requestData.setF55(mEmvTradeEntity.getICC55());
        requestData.setF55(mEmvTradeEntity.getICC55());

        switchToWaitingView();
        // Reply handling matches refund, including SDK_SYSTEM_ERROR on transport failure.
        HttpManager.getInstance(this).revokeConsume(requestData, tradeId, mEmvTradeEntity.getEXPDate(), RevokeData.getInstance().outTradeNo, new HttpCallback() {
            @Override
            public void onSuccess(String resultDesc) {
                try {
                    JSONObject jsonObject = new JSONObject(resultDesc);
                    String result = jsonObject.getString("result");
                    if (result.equals("0")) {
                        JSONObject responseData = jsonObject.getJSONObject("responseData");
                        if (!responseData.isNull("f39")) {
                            String f39 = responseData.getString("f39");
                            if (f39.equals("00")) {
                                String tradeId = jsonObject.getString("tradeId");
                                queryCardPayDetail(tradeId);
                            } else {
                                callback.onError(f39, BankCardAppendix.getBankCardMsg(f39));
                                Intent intent = new Intent(getIntent());
                                intent.setClass(LandiSwingCardActivity.this, ShowErrorActivity.class);
                                intent.putExtra("msg", "应答码:" + f39 + "," + BankCardAppendix.getBankCardMsg(f39));
                                startActivity(intent);
                                finishActivity();
                            }
                        } else {
                            callback.onError("88", "f39返参为空");
                            Intent intent = new Intent(getIntent());
                            intent.setClass(LandiSwingCardActivity.this, ShowErrorActivity.class);
                            intent.putExtra("msg", "错误描述：f39返回null");
                            startActivity(intent);
                            finishActivity();
                        }
                    } else {
                        String msg = jsonObject.getString("msg");
                        callback.onError(result, msg);
                        Intent intent = new Intent(getIntent());
                        intent.setClass(LandiSwingCardActivity.this, ShowErrorActivity.class);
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
     * @param amount:单位分
     * @return 消费金额格式
     */
    private static String formatAmount(long amount) {
        // The twelve '0' characters pad to at least 12 digits, so 1234 fen becomes "000000001234".
        DecimalFormat df = new DecimalFormat("000000000000");
        return df.format(amount);
    }

    @Override
    public void onClick(View view) {
        // The button is enabled only by refreshView after a card is read, so PIN entry cannot
        // begin before that.
        if (view.getId() == R.id.btn_ok) {
            LandiEmvProcessor.getInstance().startPinInput(this);
        }
    }

    /**
     * Shows the card number the EMV process wrote into mEmvTradeEntity, enables the confirm button
     * and reveals the tip text.
     */
    private void refreshView() {
        EditText edtCardNo = findViewById(R.id.edt_cardNo);
        edtCardNo.setText(mEmvTradeEntity.getCardNo());
        findViewById(R.id.btn_ok).setEnabled(true);
        findViewById(R.id.tv_tip).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Stops the EMV process even when the system destroys the screen by a path other than
        // finishActivity.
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
        // resultCode is not checked, so any return from the request with code Landscape_REQUEST_ID
        // sends the sale. Other trade types do nothing here.
        switch (requestCode) {
            case Landscape_REQUEST_ID:
                switch (type) {
                    case "consume":
                        consume();
                        break;
                }
                break;
        }

    }
}
