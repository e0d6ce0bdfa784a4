/*
 * Runs one bank-card transaction, a sale, a sale reversal or a refund, chosen by the launching
 * intent's "type" extra, from card read to the platform's final trade detail. onCreate sets up the
 * amount and title, then starts card detection on a worker thread. Contactless and chip cards go
 * through the PBOC service, which reports through the SimpleTransferListener built here, while
 * mag-stripe cards collect a PIN in this class. onEmvFinish builds a numbered-field request from
 * mEmvTradeEntity and posts it through HttpManager; on approval, a trade-detail lookup reports
 * success through the inherited callback and a result screen. Each failure path reports an
 * SDKErrorTypeEnum or error code and ends through finishActivity, which also stops the card
 * readers.
 */
package com.elrazo.hk_saas_pos_standard_sdk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elrazo.hk_saas_pos_standard_sdk.R;
import com.elrazo.hk_saas_pos_standard_sdk.base.BaseSdkActivity;
import com.elrazo.hk_saas_pos_standard_sdk.device.landi.CardTypeConstant;
import com.elrazo.hk_saas_pos_standard_sdk.device.landi.OnEmvProcessListener;
import com.elrazo.hk_saas_pos_standard_sdk.device.newland.DeviceService;
import com.elrazo.hk_saas_pos_standard_sdk.device.newland.SDKExecutors;
import com.elrazo.hk_saas_pos_standard_sdk.device.newland.SimpleTransferListener;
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
import com.elrazo.hk_saas_pos_standard_sdk.utils.CodecUtils;
import com.elrazo.hk_saas_pos_standard_sdk.utils.DateUtil;
import com.elrazo.hk_saas_pos_standard_sdk.utils.DeviceTypeEnum;
import com.elrazo.hk_saas_pos_standard_sdk.utils.FormatterUtil;
import com.elrazo.hk_saas_pos_standard_sdk.utils.SDKErrorTypeEnum;
import com.elrazo.hk_saas_pos_standard_sdk.utils.SharedPreferencesHelper;
import com.elrazo.hk_saas_pos_standard_sdk.utils.TranDetail;
import com.elrazo.hk_saas_pos_standard_sdk.utils.TransTypeUtils;
import com.landicorp.android.eptapi.device.Beeper;
import com.newland.aidl.pboc.AidlCheckCardListener;
import com.newland.aidl.pboc.AidlPBOC;
import com.newland.aidl.pinpad.AidlPinpad;
import com.newland.aidl.pinpad.AidlPinpadListener;
import com.newland.aidl.pinpad.TusnData;

import java.text.DecimalFormat;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity is its own OnEmvProcessListener: it is handed to SimpleTransferListener as the
 * listener, and the pinpad callback calls the same override methods, all of which read and write
 * the single mEmvTradeEntity.
 */
public class NewlandSwingCardActivity extends BaseSdkActivity implements View.OnClickListener, OnEmvProcessListener {
    /**
     * Request code for LandscapeActivity; onActivityResult starts the sale upload only when this
     * code comes back and the type is consume, whatever the result code.
     */
    public static final int Landscape_REQUEST_ID = 9;
    /**
     * Preference store that supplies the terminal number under key "PN" and feeds AppUtils for
     * field 11 of each request.
     */
    SharedPreferencesHelper SPInstance;
    public Context context;
    /**
     * Passed unchanged to every startPBOC call and never reassigned here, so the chip flow gets 1
     * for sales, reversals and refunds alike.
     */
    int transtype = 1;
    private SimpleTransferListener simpleTransferListener;
    /**
     * Holds the amount and everything learned about the card; initTradeBase, the card callbacks
     * and the PIN result fill it, and the request builders read it field by field.
     */
    private EmvTradeEntity mEmvTradeEntity;
    /**
     * Card code put into the PBOC parameters: 1 for contactless, 0 for chip; the mag-stripe path
     * does not set it.
     */
    private int card;
    /**
     * Set in startEmvProcess, which must run before startConsume and before any request builder,
     * since getNo21 reads iPinpad.
     */
    private AidlPBOC ipboc;
    private AidlPinpad iPinpad;


    private TextView tv_amount;
    /**
     * Transaction kind from the intent: consume, consume_revoke or refund; every later switch
     * compares against these same three strings.
     */
    private String type;
    /**
     * Platform id of the original trade for reversal and refund, taken from RevokeData or
     * RefundData and sent with the request.
     */
    private String tradeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SPInstance = SharedPreferencesHelper.getInstance(this);

        // initView must run first because initTradeBase writes the amount into tv_amount.
        initView();

        // Assigned before startEmvProcess, which hands it to SimpleTransferListener; the reader
        // callbacks also use it to load strings.
        context = this;
        initTradeBase();
        // Card detection starts at once; for reversal and refund it does not wait for the
        // original-trade lookup that initTradeBase started.
        startEmvProcess();
    }

    /**
     * 消费的时候因为需要设置标题 所以得初始化
     */
    private void initTradeBase() {
        // A new entity for each screen, so card data from an earlier transaction is not reused.
        mEmvTradeEntity = new EmvTradeEntity();
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        String title = "";
        // A switch on a null String throws NullPointerException, so the intent must carry a type
        // extra; any other value leaves the title empty and sets no amount.
        switch (type) {
            case "consume":
                title = "消费交易";
                //两位小数处理 消费交易 获取消费金额
                String consume_amt = FormatterUtil.getCoinFormatterIsCNY(Double.parseDouble(ConsumeData.getInstance().totalAmount) * 100);
                mEmvTradeEntity.setAmount((int) Double.parseDouble(consume_amt));
                // The screen shows the caller's amount string as given, not the scaled value.
                tv_amount.setText(ConsumeData.getInstance().totalAmount);
                break;
            case "consume_revoke":
                title = "消费撤销交易";
                // Reversal takes its amount from the original trade in queryCardPayDetail_Before,
                // not from RevokeData.
                tradeId = RevokeData.getInstance().tradeId;
                queryCardPayDetail_Before();
                break;
            case "refund":
                title = "消费退货交易";

                //两位小数处理
                String refund_amt = FormatterUtil.getCoinFormatterIsCNY(Double.parseDouble(RefundData.getInstance().refundAmount) * 100);
                mEmvTradeEntity.setAmount((int) Double.parseDouble(refund_amt));
                tv_amount.setText(RefundData.getInstance().refundAmount);

                // Refund keeps the caller's amount and uses the lookup only to confirm that the
                // original trade exists.
                tradeId = RefundData.getInstance().tradeId;
                queryCardPayDetail_Before();
                break;
            default:
                break;
        }


        // The title stays empty for an unknown type.
        setTopTitle(title);
    }

    /**
     * 金额确定开始消费之前去获取待撤销消费或退货的信息
     */
    private void queryCardPayDetail_Before() {
        // Asynchronous lookup of the original trade; its reply may arrive after startEmvProcess
        // has begun reading the card.
        HttpManager.getInstance(this).queryCardPayDetail(tradeId, "", new HttpCallback() {
            @Override
            public void onSuccess(String resultDesc) {
                try {
                    JSONObject jsonObject = new JSONObject(resultDesc);
                    String return_code = jsonObject.getString("return_code");
                    // Any code other than "10000" counts as no original trade, and the whole
                    // screen ends with OLD_TRADE_NOT_FOUND.
                    if (!return_code.equals("10000")) {
                        handleCallBack(SDKErrorTypeEnum.OLD_TRADE_NOT_FOUND);
                        finishActivity();
                    } else {
                        String amount = jsonObject.getString("amount");
                        // Only the reversal takes the amount from this reply; for a refund, a
                        // successful reply changes nothing.
                        if ("consume_revoke".equals(type)) {  //消费撤销使用原交易金额
                            DecimalFormat df = new DecimalFormat();
                            // Arith.mul's result for the amount and 100 is turned into a string,
                            // parsed by DecimalFormat into a Number and truncated by intValue; a
                            // result of 1234.0 ends as 1234.
                            int lAmount = Objects.requireNonNull(df.parse(Arith.mul(Double.parseDouble(amount), 100) + "")).intValue();
                            mEmvTradeEntity.setAmount(lAmount);
                            tv_amount.setText(amount);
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
                // A transport failure ends the flow before any card data is sent.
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
        try {
            DeviceService
                    .getMagCardReader()
                    .stopSearch(); //退出刷卡界面关闭刷卡器
            DeviceService
                    .getPBOC()
                    .cancelCheckCard(); //退出刷卡界面关闭刷IC卡器
        } catch (Exception e) {
            e.printStackTrace();
        }

        finish();
    }

    private void initView() {
        // Puts the yuan sign, written as an HTML entity, in front of the amount.
        TextView fuhao = findViewById(R.id.fuhao);
        fuhao.setVisibility(View.VISIBLE);
        fuhao.setText(Html.fromHtml("&yen"));
        tv_amount = findViewById(R.id.tv_amount);

        // btn_ok is wired to the empty onClick; refreshView only enables it.
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    private void startEmvProcess() {
        ipboc = DeviceService.getPBOC();
        iPinpad = DeviceService.getPinpad();
        // The listener receives this activity as its OnEmvProcessListener and "consume" as its
        // last argument, whatever the actual type.
        simpleTransferListener = new SimpleTransferListener(context,
                ipboc,
                mEmvTradeEntity,
                this,
                "consume"
        );
        // startConsume runs on the shared SDK pool rather than on the UI thread.
        SDKExecutors
                .getThreadPoolInstance()
                .submit(this::startConsume);
    }

    private void startConsume() {
        try {
            // One search accepts mag-stripe, chip and contactless cards; the timeout of 30 is
            // handed to the reader as is, and expiry arrives through onTimeout.
            Bundle cardParam = new Bundle();
            cardParam.putBoolean("isSupportMagCard", true);
            cardParam.putBoolean("isSupportICCard", true);
            cardParam.putBoolean("isSupportRFCard", true);
            cardParam.putInt("timeout", 30);
            Bundle initParams = new Bundle();
            // EMV settings are sent before checkCard so they are in place when a chip or
            // contactless card starts PBOC.
            initParams.putInt("EmvType", 0);
            ipboc.setExEmv(initParams);
            // One parameter bundle shared by the contactless and chip callbacks; each search fills
            // it only in the callback that fires.
            Bundle pbocParam = new Bundle();
            ipboc.checkCard(cardParam, new AidlCheckCardListener.Stub() {
                @Override
                public void onTimeout() {
                    System.out.println("读卡超时");
                    handleCallBack(SDKErrorTypeEnum.DEVICE_CHECK_CARD_TIMEOUT);
                    finishActivity();
                }

                @Override
                public void onFindRFCard() throws RemoteException {
                    // Contactless uses card code 1 and card type NFCCARD; the rest of the card
                    // dialogue continues in simpleTransferListener.
                    card = 1;
                    System.out.println(context.getString(R.string.msg_current_card_rf));
                    pbocParam.putInt("cardType", card);
                    // transAmount is the trade amount computed in initTradeBase, the one that
                    // field 4 carries.
                    pbocParam.putInt("transAmount", mEmvTradeEntity.getAmount());
                    // The forced-online flag and fixed merchant fields are the same for
                    // contactless and chip.
                    pbocParam.putBoolean("isForceOnline", true);
                    pbocParam.putBoolean("isSupportEcCash", true);
                    pbocParam.putBoolean("isSupportSM", true);
                    pbocParam.putString("merchantID", "201610296661111");
                    pbocParam.putString("merchantName", "newland");
                    pbocParam.putString("terminalID", "20161029");

                    mEmvTradeEntity.setCardType(CardTypeConstant.NFCCARD);
                    // Starts the kernel with transtype and this bundle; its events go to
                    // simpleTransferListener.
                    ipboc.startPBOC(transtype, pbocParam, simpleTransferListener);
                }

                @Override
                public void onFindMagCard(Bundle bundle) throws RemoteException {
                    System.out.println(context.getString(R.string.msg_current_card_mc));
                    System.out.println("交易金额是：" + mEmvTradeEntity.getAmount() + "");
                    System.out.println("SERVICE_CODE：" + bundle.getString("SERVICE_CODE"));
                    System.out.println(context.getString(R.string.msg_siwper_succ));
                    System.out.println(context.getString(R.string.msg_pl_enter_pwd));

                    // Mag-stripe skips PBOC: the card data comes straight from the bundle, and the
                    // PIN is taken here.
                    mEmvTradeEntity.setCardType(CardTypeConstant.MAGCARD);
                    mEmvTradeEntity.setCardNo(bundle.getString("PAN"));
                    String track2 = bundle.getString("TRACK2");
                    // The track 2 separator '=' becomes 'D', so "1234=5678" is stored as
                    // "1234D5678".
                    if (track2.contains("=")) {
                        track2 = track2.replace("=", "D");
                    }
                    mEmvTradeEntity.setTrack2(track2);
                    String trackThree =
                            bundle.getString("TRACK3");
                    // An empty track 3 is stored as null rather than "".
                    if (TextUtils.isEmpty(trackThree)) {
                        trackThree = null;
                    }
                    mEmvTradeEntity.setTrack3(trackThree);
                    mEmvTradeEntity.setEXPDate(bundle.getString("EXPIRED_DATE"));
                    Bundle pinParam = new Bundle();
                    pinParam.putInt("pinKeyIndex", 2);
                    pinParam.putBoolean("isOnline", true);
                    pinParam.putString("pan", bundle.getString("PAN"));
                    pinParam.putByteArray("pinLimit", new byte[]{0, 6, 8});
                    pinParam.putInt("timeout", 60);

                    // The pinpad shows the amount in whole units as a float string, so 1234
                    // becomes "12.34".
                    pinParam.putString("amount", mEmvTradeEntity.getAmount() / 100f + "");
                    iPinpad.startPininput(pinParam, new AidlPinpadListener.Stub() {
                        @Override
                        public void onPinRslt(byte[] data) throws RemoteException {
                            System.out.println("磁条卡密码输入成功");
                            // A null or empty result counts as no PIN entered, which selects the
                            // no-PIN f22 value in onConfirm.
                            boolean isNonePin = (data == null || data.length == 0);
                            String PINBlock = null;
                            // A null result leaves PINBlock null, so field 52 goes out empty.
                            if (data != null) {
                                PINBlock = CodecUtils.hexString(data);
                            }

                            // Order matters here: onConfirm sets f22, the cipher is stored and
                            // confirmPin runs, all before onEmvFinish builds and sends the
                            // request.
                            onConfirm(data, isNonePin);
                            mEmvTradeEntity.setPINCipher(PINBlock);
                            ipboc.confirmPin(3, data);
                            onEmvFinish();
                        }

                        @Override
                        public void onKeyDown(int len, int key) {
                            // Key presses are only logged; nothing here changes the PIN state.
                            if (key == 8) {
                                System.out.println(context.getString(R.string.keyboard_activity_log_press_backspace_code));
                            } else if (key == 42) {
                                System.out.println(context.getString(R.string.keyboard_activity_log_press_key_code) + key);
                            }
                            System.out.println(context.getString(R.string.keyboard_activity_log_press_key_code) + "length=" + len);
                        }

                        @Override
                        public void onError(int errCode, String message) {
                            System.out.println(context.getString(R.string.input_pin_fail) + message);
                            // errCode and message are passed on, but onPinInputError reports only
                            // CONSUME_INPUT_EXPT.
                            onPinInputError(errCode, message);
                        }

                        @Override
                        public void onCancel() {
                            System.out.println(context.getString(R.string.msg_n900_cancel_enter_pwd));
                            // The outer instance must be named, because a bare onCancel() here
                            // would call the stub's own onCancel again.
                            NewlandSwingCardActivity.this.onCancel();
                        }
                    });
                }

                @Override
                public void onFindICCard() throws RemoteException {
                    // Chip uses card code 0 and card type ICCARD, with the same PBOC parameters as
                    // contactless.
                    card = 0;
                    System.out.println(context.getString(R.string.msg_current_card_is_iccard));
                    pbocParam.putInt("cardType", card);
                    pbocParam.putInt("transAmount", mEmvTradeEntity.getAmount());
                    pbocParam.putBoolean("isForceOnline", true);
                    pbocParam.putBoolean("isSupportEcCash", true);
                    pbocParam.putBoolean("isSupportSM", true);
                    pbocParam.putString("merchantID", "201610296661111");
                    pbocParam.putString("merchantName", "newland");
                    pbocParam.putString("terminalID", "20161029");
                    System.out.println(context.getString(R.string.msg_iccard_start_emv));

                    mEmvTradeEntity.setCardType(CardTypeConstant.ICCARD);
                    ipboc.startPBOC(transtype, pbocParam, simpleTransferListener);
                }

                @Override
                public void onError(int reason, String message) {
                    System.out.println(context.getString(R.string.msg_reader_open_failed));
                    System.out.println(context.getString(R.string.msg_reader_checkcard_failed) + message);
                    System.out.println("错误码" + reason);
                    // Every reader error collapses into DEVICE_CHECK_CARD_ERROR; reason and
                    // message are only logged.
                    onCheckCardError(reason, message);
                }

                @Override
                public void onCancel() {
                    System.out.println(context.getString(R.string.msg_user_revocate_swiper));
                    // Cancelling the card search reports the same CONSUME_CANCEL as cancelling the
                    // PIN.
                    handleCallBack(SDKErrorTypeEnum.CONSUME_CANCEL);
                    finishActivity();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(context.getString(R.string.msg_reader_open_exception));
            System.out.println(e.getMessage());
            // Any exception while setting up the search, such as a RemoteException, goes out as
            // code 9999 through the same error path.
            onCheckCardError(9999, e.getMessage());
        }
    }

    @Override
    public void onCheckCardSuccess() {
        // Shows the card number after a successful read; nothing in this class calls it.
        refreshView();
    }

    @Override
    public void onTimeout() {
        // Same outcome as the timeout of the check-card stub.
        handleCallBack(SDKErrorTypeEnum.DEVICE_CHECK_CARD_TIMEOUT);
        finishActivity();
    }

    @Override
    public void onCheckCardError(int errCode, String errMsg) {
        // The code and message are dropped; only DEVICE_CHECK_CARD_ERROR reaches the caller.
        handleCallBack(SDKErrorTypeEnum.DEVICE_CHECK_CARD_ERROR);
        finishActivity();
    }

    @Override
    public void onInput(int len) {
        // 输入PIN回调
        runOnUiThread(() -> Beeper.startBeep(100));
    }

    @Override
    public void onConfirm(byte[] data, boolean isNonePin) {
        // 确认PIN回调，按卡类型设置22域

        switch (mEmvTradeEntity.getCardType()) {
            case CardTypeConstant.MAGCARD:
                mEmvTradeEntity.f22 = isNonePin ? "022" : "021";
                break;
            case CardTypeConstant.ICCARD:
                mEmvTradeEntity.f22 = isNonePin ? "052" : "051";
                break;
            case CardTypeConstant.NFCCARD:
                mEmvTradeEntity.f22 = isNonePin ? "072" : "071";
                break;
        }
    }

    @Override
    public void onCancel() {
        // 取消PIN回调
        handleCallBack(SDKErrorTypeEnum.CONSUME_CANCEL);
        finishActivity();
    }

    @Override
    public void onPinInputError(int errCode, String errMsg) {
        // PIN输入异常回调
        handleCallBack(SDKErrorTypeEnum.CONSUME_INPUT_EXPT);
        finishActivity();
    }

    @Override
    public void onEmvFinish() {
        // 读卡完成回调
        String transType;
        Intent intent;
        // Reads type from the intent again, the same extra as the type field; an unknown type
        // starts nothing and leaves the screen open.
        transType = this.getIntent().getStringExtra("type");
        switch (transType) {
            case "consume":
                // A sale uploads only after LandscapeActivity returns, through onActivityResult;
                // reversal and refund post at once.
                intent = new Intent(this, LandscapeActivity.class);
                startActivityForResult(intent, Landscape_REQUEST_ID);
                break;
            case "consume_revoke":
                revokeConsume();
                break;
            case "refund":
                refund();
                break;
        }

    }

    /**
     * Builds field 54 as a run of tag entries, each a two-digit tag, a two-digit decimal length
     * and the value. A 6-character serial "ABC123" gives "1606ABC123". Any exception stops the
     * build and returns the entries appended so far. A location string with no "和" counts as no
     * location.
     */
    public String getNo21(String cardNo) {
        String f54 = "";
        // Takes the last six characters of the card number. A number shorter than six throws here,
        // before the try, so the exception reaches the caller.
        String random = cardNo.substring(cardNo.length() - 6);
        try {
            PackageManager pm = getPackageManager();
            // Supplies versionCode for TAG 29; a lookup failure here ends the build with an empty
            // string.
            PackageInfo packageInfo = pm.getPackageInfo(this.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            // The pinpad returns, for this card number, the hardware serial and the encrypted
            // value used in TAG 28.
            TusnData tusnInfo = iPinpad.getTusnInfo(cardNo);
            String sn = tusnInfo.getSn();
            f54 += "16" + leftFill0(sn.length()) + sn; // TAG 16 硬件SN

            // TAG 24,25
            String longitude;
            String latitude;
            // The split limit of -1 keeps empty trailing parts, so "+12.345和+67.890" gives two
            // parts; an empty or "+0" value in either part drops TAGs 24 and 25.
            String[] mapLong_lat = ParamConfig.WifiAddress.split("和", -1);
            longitude = mapLong_lat[0];
            latitude = mapLong_lat.length > 1 ? mapLong_lat[1] : "";
            if (!TextUtils.isEmpty(longitude) && !"+0".equals(longitude) && !TextUtils.isEmpty(latitude) && !"+0".equals(latitude)) {
                // Longitude is cut to 10 characters; latitude is not cut.
                if (longitude.length() > 10) {
                    longitude = longitude.substring(0, 10);
                }
                f54 += "24" + leftFill0(longitude.length()) + longitude;    //经度
                f54 += "25" + leftFill0(latitude.length()) + latitude;      //纬度
            }
            // Fixed entry: tag 26, length 05 and a five-character value.
            f54 += "2605" + "P3623";                             // TAG 26 SDK版本识别码

            f54 += "27" + leftFill0(random.length()) + random;          // TAG 27 主账号尾号6位

            String tag28 = tusnInfo.getEncryptedData();
            // A value longer than 99 characters gets a three-digit length from leftFill0.
            f54 += "28" + leftFill0(tag28.length()) + tag28;            // TAG 28 终端秘钥密文

            String versionCode = packageInfo.versionCode + "";
            f54 += "29" + leftFill0(versionCode.length()) + versionCode;    // TAG 29 APP版本号

        } catch (Exception e) {
            e.printStackTrace();
        }

        return f54;
    }

    /**
     * Two-digit decimal length prefix: 6 gives "06" and 12 gives "12"; from 100 on it returns
     * three digits.
     */
    private String leftFill0(int len) {
        if(len < 10){
            return "0" + len;
        }
        return String.valueOf(len);
    }


    /**
     * 消費
     */
    private void consume() {

        // Copies the terminal number from preferences into the entity so that F41 reads it.
        mEmvTradeEntity.terminalNo = SPInstance.get("PN", "");
        RequestDataEntity requestData = new RequestDataEntity();
        requestData.setF3("000000");
        // The amount in hundredths, zero-padded to 12 digits by formatAmount.
        requestData.setF4(formatAmount(mEmvTradeEntity.getAmount()));
        // A fresh voucher number from AppUtils for each request.
        requestData.setF11(AppUtils.getConsumeVouCherNo(SPInstance));
        requestData.setF22(mEmvTradeEntity.f22);
        requestData.setF23(mEmvTradeEntity.getCardSerialNo());
        requestData.setF25("00");
        requestData.setF26("12");
        requestData.setF35(mEmvTradeEntity.getTrack2());
        requestData.setF41(mEmvTradeEntity.getTerminalNo());
        requestData.setF49("156");
        requestData.setF52(mEmvTradeEntity.getPINCipher());
        String cardNo = mEmvTradeEntity.getCardNo();
        // Only the last six digits go to getNo21, whose own last-six cut keeps them whole; a
        // RemoteException from getTusnInfo skips F54 entirely.
        String random = cardNo.substring(cardNo.length() - 6);
        try {
            iPinpad.getTusnInfo(random);
            requestData.setF54(getNo21(random));
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        requestData.setF55(mEmvTradeEntity.getICC55());
        // Switches to the waiting view before the post so the screen waits during the request.
        switchToWaitingView();
        // outTradeNo comes from ConsumeData, and the expiry date is sent beside the fields.
        HttpManager.getInstance(context).consume(requestData, mEmvTradeEntity.getEXPDate(), ConsumeData.getInstance().outTradeNo, new HttpCallback() {
            @Override
            public void onSuccess(String resultDesc) {

                try {
                    JSONObject jsonObject = new JSONObject(resultDesc);
                    String result = jsonObject.getString("result");
                    // A result of "0" means the platform took the request; approval then depends
                    // on f39 inside responseData.
                    if (result.equals("0")) {
                        JSONObject responseData = jsonObject.getJSONObject("responseData");

                        if (!responseData.isNull("f39")) {
                            String f39 = responseData.getString("f39");
                            if (f39.equals("00")) {
                                // This local tradeId is the new trade's id and shadows the field.
                                String tradeId = jsonObject.getString("tradeId");
                                queryCardPayDetail(tradeId); //消费成功后根据tradeId查询交易详情
                            } else {
                                // On a decline, the f39 code and its mapped message go to the
                                // caller, and ShowErrorActivity gets a copy of the launching
                                // intent plus f39 and msg.
                                callback.onError(f39, BankCardAppendix.getBankCardMsg(f39));
                                Intent intent = new Intent(getIntent());
                                intent.setClass(NewlandSwingCardActivity.this, ShowErrorActivity.class);
                                intent.putExtra("f39", f39);
                                intent.putExtra("msg", "应答码:" + f39 + "," + BankCardAppendix.getBankCardMsg(f39));
                                startActivity(intent);
                                finishActivity();
                            }
                        } else {
                            // A missing or null f39 is reported as code "88".
                            callback.onError("88", "f39返参为空");
                            Intent intent = new Intent(getIntent());
                            intent.setClass(NewlandSwingCardActivity.this, ShowErrorActivity.class);
                            intent.putExtra("msg", " 错误描述：f39返回null");
                            startActivity(intent);
                            finishActivity();
                        }

                    } else {
                        String msg = jsonObject.getString("msg");
                        callback.onError(result, msg);
                        Intent intent = new Intent(getIntent());
                        intent.setClass(NewlandSwingCardActivity.this, ShowErrorActivity.class);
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
                // A transport failure on a sale is CONSUME_SYSTEM_EXPT, while refund and reversal
                // use SDK_SYSTEM_ERROR.
                super.onFailure(code, message);
                handleCallBack(SDKErrorTypeEnum.CONSUME_SYSTEM_EXPT);
                finishActivity();
            }
        });
    }


    /**
     * 交易成功后根据tradeId查询交易详情
     *
     * @param tradeId 平台交易流水ID
     */
    private void queryCardPayDetail(String tradeId) {
        // Final step shared by all three kinds; type decides which callback and screen follow.
        HttpManager.getInstance(context).queryCardPayDetail(tradeId, "", new HttpCallback() {
            @Override
            public void onSuccess(String resultDesc) {
                try {
                    JSONObject jsonObject = new JSONObject(resultDesc);
                    String return_code = jsonObject.getString("return_code");
                    // Any code other than "10000" sends the platform's return_code and return_msg
                    // to the caller.
                    if (!return_code.equals("10000")) {
                        String status_msg = jsonObject.getString("return_msg");
                        callback.onError(return_code, status_msg);
                        finishActivity();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed body in the status check ends as SDK_SYSTEM_ERROR.
                    handleCallBack(SDKErrorTypeEnum.SDK_SYSTEM_ERROR);
                    finishActivity();
                    return;
                }
                Log.e("wcl", "onSuccess resultDesc：" + resultDesc);
                // The same response body is parsed a second time into TranDetail for the caller.
                TranDetail tranDetail = new Gson().fromJson(resultDesc, TranDetail.class); //返回交易详情

                Log.e("wcl", "解析详情:" + tranDetail.toString());


                String time = tranDetail.getTradeBeginTime();
                // DateUtil reformats the begin time before the detail is serialised back to JSON.
                tranDetail.setTradeBeginTime(DateUtil.dealDateFormat(time));
                // The original trade id comes from the intent's "tradeId" extra, not from the
                // tradeId field.
                tranDetail.setOriginalTradeId(getIntent().getStringExtra("tradeId"));
                // TransTypeUtils derives the trade type code from type.
                tranDetail.setTradeType(TransTypeUtils.getTradeTypeByType(type));
                String tradeResult = new Gson().toJson(tranDetail);
                Intent intent;
                // The rewritten JSON goes to the matching callback and screen: a sale to
                // LandscapeBeforeActivity, reversal and refund to ShowSuccessActivity; an unknown
                // type does neither and leaves the screen open.
                switch (type) {

                    case "consume":
                        callback.onConsumeSuccess(tradeResult);
                        intent = new Intent(getIntent());
                        intent.setClass(NewlandSwingCardActivity.this, LandscapeBeforeActivity.class);
                        intent.putExtra("resultDesc", tradeResult);
                        intent.putExtra("deviceType", DeviceTypeEnum.NEWLAND.firm());
                        startActivity(intent);
                        finishActivity();
                        break;
                    case "consume_revoke":
                        callback.onRevokeSuccess(tradeResult);
                        intent = new Intent(getIntent());
                        intent.setClass(NewlandSwingCardActivity.this, ShowSuccessActivity.class);
                        intent.putExtra("resultDesc", tradeResult);
                        intent.putExtra("deviceType", DeviceTypeEnum.NEWLAND.firm());
                        startActivity(intent);
                        finishActivity();
                        break;
                    case "refund":
                        callback.onRefundSuccess(tradeResult);
                        intent = new Intent(getIntent());
                        intent.setClass(NewlandSwingCardActivity.this, ShowSuccessActivity.class);
                        intent.putExtra("resultDesc", tradeResult);
                        intent.putExtra("deviceType", DeviceTypeEnum.NEWLAND.firm());
                        startActivity(intent);
                        finishActivity();
                        break;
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


    //消费退货
    private void refund() {
        // Same field layout as the sale but with F3 "200000".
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
        // Gets the full card number here, and getNo21 takes the last six itself; errors inside its
        // try give a partial or empty F54 instead of stopping the refund.
        requestData.setF54(getNo21(mEmvTradeEntity.getCardNo()));
        requestData.setF55(mEmvTradeEntity.getICC55());
        requestData.setF55(mEmvTradeEntity.getICC55());
        switchToWaitingView();
        // Sends the original tradeId and RefundData's outTradeNo.
        HttpManager.getInstance(this).refund(requestData, tradeId, mEmvTradeEntity.getEXPDate(), RefundData.getInstance().outTradeNo, new HttpCallback() {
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
                                // An approved refund goes to the shared detail lookup.
                                queryCardPayDetail(tradeId); //成功后根据tradeId查询交易详情
                            } else {
                                callback.onError(f39, BankCardAppendix.getBankCardMsg(f39));
                                Intent intent = new Intent(getIntent());
                                intent.setClass(NewlandSwingCardActivity.this, ShowErrorActivity.class);
                                intent.putExtra("msg", "应答码:" + f39 + "," + BankCardAppendix.getBankCardMsg(f39));
                                startActivity(intent);
                                finishActivity();
                            }
                        } else {
                            // A null f39 reports "88", as in the sale.
                            callback.onError("88", "f39返参为空");
                            Intent intent = new Intent(getIntent());
                            intent.setClass(NewlandSwingCardActivity.this, ShowErrorActivity.class);
                            intent.putExtra("msg", "错误描述：f39返回null");
                            startActivity(intent);
                            finishActivity();
                        }

                    } else {
                        String msg = jsonObject.getString("msg");
                        callback.onError(result, msg);
                        Intent intent = new Intent(getIntent());
                        intent.setClass(NewlandSwingCardActivity.this, ShowErrorActivity.class);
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
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // A transport failure on a refund reports SDK_SYSTEM_ERROR.
                handleCallBack(SDKErrorTypeEnum.SDK_SYSTEM_ERROR);
                finishActivity();
            }
        });
    }


    //消费撤销
    private void revokeConsume() {
        // Builds the same fields as refund, F3 "200000" included; only the HttpManager call and
        // the outTradeNo source differ.
        mEmvTradeEntity.terminalNo = SPInstance.get("PN", "");
        RequestDataEntity requestData = new RequestDataEntity();
        requestData.setF3("200000");
        // Uses the amount that queryCardPayDetail_Before's reply set from the original trade.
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
        switchToWaitingView();
        // Sends the original tradeId and RevokeData's outTradeNo.
        HttpManager.getInstance(context).revokeConsume(requestData, tradeId, mEmvTradeEntity.getEXPDate(), RevokeData.getInstance().outTradeNo, new HttpCallback() {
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
                                // An approved reversal goes to the shared detail lookup.
                                queryCardPayDetail(tradeId); //成功后根据tradeId查询交易详情
                            } else {
                                callback.onError(f39, BankCardAppendix.getBankCardMsg(f39));
                                Intent intent = new Intent(getIntent());
                                intent.setClass(NewlandSwingCardActivity.this, ShowErrorActivity.class);
                                intent.putExtra("msg", "应答码:" + f39 + "," + BankCardAppendix.getBankCardMsg(f39));
                                startActivity(intent);
                                finishActivity();
                            }
                        } else {
                            callback.onError("88", "f39返参为空");
                            Intent intent = new Intent(getIntent());
                            intent.setClass(NewlandSwingCardActivity.this, ShowErrorActivity.class);
                            intent.putExtra("msg", "错误描述：f39返回null");
                            startActivity(intent);
                            finishActivity();
                        }

                    } else {
                        String msg = jsonObject.getString("msg");
                        callback.onError(result, msg);
                        Intent intent = new Intent(getIntent());
                        intent.setClass(NewlandSwingCardActivity.this, ShowErrorActivity.class);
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
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // A transport failure on a reversal reports SDK_SYSTEM_ERROR.
                handleCallBack(SDKErrorTypeEnum.SDK_SYSTEM_ERROR);
                finishActivity();
            }
        });
    }


    /**
     * Zero-pads to 12 digits, so 1234 gives "000000001234"; longer values print in full, and the
     * int amount widens to long.
     */
    private static String formatAmount(long amount) {
        DecimalFormat df = new DecimalFormat("000000000000");
        return df.format(amount);
    }


    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
    }


    private void refreshView() {
        // Runs on the UI thread, since view changes must be made there.
        runOnUiThread(() -> {
            // 显示卡号并允许确认
            EditText edtCardNo = findViewById(R.id.edt_cardNo);
            edtCardNo.setText(mEmvTradeEntity.getCardNo());
            findViewById(R.id.btn_ok).setEnabled(true);
            findViewById(R.id.tv_tip).setVisibility(View.VISIBLE);
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the readers even when the system destroys the activity.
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
        // resultCode and data are ignored, so any return from LandscapeActivity, even a cancelled
        // one, uploads the sale.
        if (requestCode == Landscape_REQUEST_ID && "consume".equals(type)) {
            consume();
        }
    }
}
