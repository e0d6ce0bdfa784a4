/*
 * Runs a card payment on a Landi terminal through the PBOC engine. startEmvProcess stores the
 * trade entity and listener, then checkCard searches for magnetic, contact and contactless cards.
 * A swiped card fills the entity and reports success at once. A powered-up or activated chip card
 * starts the PBOC flow, whose handler fills card data, asks the caller for a PIN and hands back
 * field 55. startPinInput reads the card number saved by those callbacks and passes the PIN back
 * to the engine. startEmvProcess must come first, because every callback writes to the entity and
 * listener it stores.
 */
package com.elrazo.hk_saas_pos_standard_sdk.device.landi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.elrazo.hk_saas_pos_standard_sdk.entity.EmvTradeEntity;
import com.elrazo.hk_saas_pos_standard_sdk.utils.ByteUtil;
import com.landicorp.android.eptapi.DeviceService;
import com.landicorp.android.eptapi.exception.ReloginException;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.exception.ServiceOccupiedException;
import com.landicorp.android.eptapi.exception.UnsupportMultiProcess;
import com.landicorp.android.eptapi.pinpad.Pinpad;
import com.landicorp.pbocengine.PBOCEngine;
import com.landicorp.pbocengine.PBOCFactory;

import java.util.List;

/**
 * EMV内核处理类，主要实现和EMV内核交互的流程
 */
public class LandiEmvProcessor {
    private static final String TAG = LandiEmvProcessor.class.getSimpleName();
    /**
     * Used both as the card-search timeout in checkCard and as the PIN-entry timeout in
     * startPinInput.
     */
    protected static final int TIMEOUT_CHECK_CARD = 60;

    /**
     * Shared instance; the entity and listener stored on it live across all engine callbacks.
     */
    private static LandiEmvProcessor mLandiEmvProcessor;//EMV内核处理实现类
    private PBOCEngine mPbocEngine;//拿到PBOCEngine进行操作
    private EmvTradeEntity mEmvTradeEntity;//交易实体类
    private OnEmvProcessListener mEmvProcessListener;//EMV处理结果回调，由实际调用对象实现接口方法
    /**
     * Set from the engine's request in onRequestInputPIN.
     */
    private boolean mPinOnline;//联机PIN

    public LandiEmvProcessor() {
        mPbocEngine = PBOCFactory.getDefault();
    }

    /**
     * 刷卡设备初始化时入参
     *
     * @return PbocEngine
     */
    public PBOCEngine getmPbocEngine() {
        return mPbocEngine;
    }



    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static LandiEmvProcessor getInstance() {
        if (null == mLandiEmvProcessor) {
            mLandiEmvProcessor = new LandiEmvProcessor();
        }
        return mLandiEmvProcessor;
    }

    /**
     * Loads each AID, then each RID, into the engine. A failed AID returns false at once and skips
     * all RIDs. A failed RID stops the remaining RIDs. An exception is printed and the last result
     * is returned. With both lists empty the result stays false.
     */
    public boolean updateEmvParamer(){
        boolean bRet = false;
        try{
            for (final String aid : EMVAidRidParameter.getAidList()) {
                bRet = mPbocEngine.updateAID(1, aid);
                if(!bRet){
                    return bRet;
                }
            }
            for (final String rid : EMVAidRidParameter.getRidList()) {
                bRet = mPbocEngine.updateRID(1, rid);
                if(!bRet){
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return bRet;
    }

    /**
     * Callbacks passed to startPBOC. Each one either answers the engine so the chip flow goes on,
     * or reports to the caller's listener.
     */
    final PBOCEngine.PBOCHandler pbocHandler = new PBOCEngine.PBOCHandler() {

        @Override
        public void onRequestAmount() {
            Log.e(TAG, "==>onRequestAmount");
        }

        @Override
        public void onSelectApplication(List<String> applist) {
            Log.e(TAG, "==>onSelectApplication");
            // Always imports choice 1 without showing the list, so the flow continues with no user
            // selection.
            getmPbocEngine().importAppSelect(1);
        }

        @Override
        public void onConfirmCardInfo(Bundle bundle) {
            Log.e(TAG, "==>onConfirmCardInfo");
            // Copies card data from the engine into the entity, then confirms the card so the
            // engine goes on.
            mEmvTradeEntity.setCardSerialNo(bundle.getString("CARD_SN"));
            mEmvTradeEntity.setCardNo(bundle.getString("PAN"));
            String track2 = bundle.getString("TRACK2");
            mEmvTradeEntity.setTrack2(track2);
            mEmvTradeEntity.setTrack3(bundle.getString("TRACK3"));
            mEmvTradeEntity.setEXPDate(bundle.getString("EXPIRED_DATE"));
            getmPbocEngine().importCardConfirmResult(true);
        }

        @Override
        public void onConfirmCertInfo(String certType, String certInfo) {
            Log.e(TAG, "==>onConfirmCertInfo");
            getmPbocEngine().importCertConfirmResult(1);
        }

        @Override
        public void onRequestInputPIN(boolean isOnlinePin, int retryTimes) {
            Log.e(TAG, "==>onRequestInputPIN");
            // An empty card number means onConfirmCardInfo did not run. The PAN is then rebuilt
            // from the engine's track 2, the card data is filled in and the card is confirmed here
            // before the PIN step.
            if (TextUtils.isEmpty(mEmvTradeEntity.getCardNo())) {
                String track2 = getmPbocEngine().getPBOCData("TRACK2");
                String cardNo = getPanFromTrack2(track2);
                mEmvTradeEntity.setCardSerialNo(getmPbocEngine().getPBOCData("CARD_SN"));
                mEmvTradeEntity.setCardNo(cardNo);
                mEmvTradeEntity.setTrack2(track2);
                mEmvTradeEntity.setEXPDate(getmPbocEngine().getPBOCData("EXPIRED_DATE"));
                getmPbocEngine().importCardConfirmResult(true);
            }
            mPinOnline = isOnlinePin;
            // Signals the caller that the card is ready; the caller is expected to start
            // startPinInput from here.
            mEmvProcessListener.onCheckCardSuccess();
        }

        @Override
        public void onRequestOnlineProcess(Bundle bundle) {
            Log.e(TAG, "==>onRequestOnlineProcess");
            // Saves the ARQC TLV as field 55. onEmvFinish then tells the caller the data for the
            // online request is complete.
            String field55 = bundle.getString("ARQC_TLV");
            mEmvTradeEntity.setICC55(field55);
            mEmvTradeEntity.setCardSerialNo(bundle.getString("CARD_SN"));
            mEmvProcessListener.onEmvFinish();
        }

        @Override
        public void onTransactionResult(int result, Bundle bundle) {
            Log.e(TAG, "==>onTransactionResult");
            // Result 9 is ignored. Any other result reaches the caller as a check-card error with
            // the engine's PBOC_ERROR text.
            if (result== 9){//结果码9不做处理

            }else{//其他结果码通知交易失败到主流程中去
                String error = bundle.getString("PBOC_ERROR");
                Log.e(TAG, "==>onTransactionResult  onError："+error);
                mEmvProcessListener.onCheckCardError(result,error);

            }
        }
    };

    /**
     * Returns the engine's TLV text for tag 57, which getPanFromTrack2 can parse.
     */
    protected String getTrack2() {
        return mPbocEngine.getAppTLVList(new String[]{"57"});//57：Track 2 Equivalent Data 二磁道等效数据
    }
    /**
     * Turns '=' separators into 'D' and returns the text before the first 'D'. It also drops a
     * leading "5713", so TLV output from getTrack2 yields the bare PAN. For example,
     * "6222021234567890=2512" gives "6222021234567890". It returns null for empty input, for no
     * separator, and for a separator at position 0.
     */
    protected String getPanFromTrack2(String track2) {
        if (TextUtils.isEmpty(track2)) {
            return null;
        }
        track2 = track2.replaceAll("=", "D");
        String pan = null;
        int pos = track2.indexOf("D");
        if (pos > 0) {
            pan = track2.substring(0, pos);
            if (!TextUtils.isEmpty(pan)
                    && pan.startsWith("5713")) {
                pan = pan.substring(4);
            }
            return pan;
        }
        return null;
    }

    /**
     * Gives the engine an online approval with response code "00" and a fixed auth code. The
     * handler collects the result code, script TLV, field 55 and reversal data into one text
     * message.
     */
    private void importOnlineData() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isOnline", true);
        bundle.putString("respCode", "00");//返回码
        char[] authCode = new char[] { 'A', '5', '4', '3', '2', '1' };//授权码
        bundle.putString("authCode", new String(authCode));
        getmPbocEngine().inputOnlineResult(bundle, new PBOCEngine.OnlineResultHandler() {

            @Override
            public void onProccessResult(int result, Bundle data) {
                String tlv = data.getString("ARQC_TLV");
                String script = data.getString("SCRIPT_TLV");
                String reversal = data.getString("REVERSAL_TLV");

                StringBuilder message = new StringBuilder();
                message.append("result = " + result
                        + "[ 0-联机成功; 1-联机拒绝; "
                        + "101-联机失败，脱机成功; " + "102-脚本未执行; "
                        + "103-脚本执行失败; " + "104-联机失败，未下送脚本; "
                        + "105-联机失败，脚本超过 1 个; " + "106"
                        + "联机失败，交易终止; " + "107-联机失败，EMV内核错误; " + "]")
                        .append("script tlv = " + script + "\n").append(
                        "field55 = " + tlv + "\n");
                message.append("IC卡冲正数据 = " + reversal);
            }
        });
    }


    /**
     * 设置PIN输入框皮肤
     */
    private void setPinpadSkin(Activity activity) {
        // Asks the pinpad service, by broadcast, to show the typed digits and to scramble the key
        // layout.
        Intent i = new Intent("com.landicorp.pinpad.pinentry.server.SET_SKIN");
        i.putExtra("show_input", true);
        i.putExtra("disorder", true);//键盘乱序
        activity.sendBroadcast(i);
    }

    /**
     * Sets up the shared pinpad from LandiDeviceManager, registers the key listener, then starts
     * entry. The entity must already hold the card number, which the check-card or PBOC callbacks
     * set.
     */
    public void startPinInput(final Activity activity) {
        setPinpadSkin(activity);
        byte[] length = new byte[]{0x00, 0x06};
        LandiDeviceManager.getInstance().getPinPad().setPinLengthLimit(length);
        LandiDeviceManager.getInstance().getPinPad().setPinEntryTimeout(LandiEmvProcessor.TIMEOUT_CHECK_CARD);
        LandiDeviceManager.getInstance().getPinPad().setOnPinInputListener(new Pinpad.OnPinInputListener() {
            @Override
            public void onInput(int len, int key) {
                mEmvProcessListener.onInput(len);
            }

            @Override
            public void onCancel() {
                mEmvProcessListener.onCancel();
            }

            @Override
            public void onConfirm(byte[] data, boolean isNonePin) {
                // The PIN cipher is stored as hex; null data leaves it null. The listener is called
                // before the entity is updated, so inside onConfirm the entity still holds the
                // previous PIN cipher.
                String pinBlock = null;
                if (data != null) {
                    pinBlock = ByteUtil.bytes2HexStr(data);
                }
                mEmvProcessListener.onConfirm(data, isNonePin);
                mEmvTradeEntity.setPINCipher(pinBlock);

                // A magnetic card has no PBOC online step, so onEmvFinish is sent here after the
                // PIN is imported. For chip cards, importing the PIN lets the engine go on to
                // onRequestOnlineProcess, which sends onEmvFinish.
                if (mEmvTradeEntity.getCardType() == CardTypeConstant.MAGCARD) {//磁条卡
                    mPbocEngine.importPin(1, data);
                    mEmvProcessListener.onEmvFinish();
                } else {//IC卡和非接卡，后续在pbocHandler的onRequestOnlineProcess里面处理
                    mPbocEngine.importPin(1, data);
                }
            }

            @Override
            public void onError(int errorCode) {
                // Turns the pinpad error code into text for the caller.
                String msg = Pinpad.getErrorDescription(errorCode);
                mEmvProcessListener.onPinInputError(errorCode, msg);
            }
        });
        String panBlock = null;
        panBlock = mEmvTradeEntity.getCardNo();//明文PAN
        // The plaintext card number from the entity goes to the pinpad along with the entry
        // request.
        LandiDeviceManager.getInstance().getPinPad().startPinEntryNew(21, panBlock, (byte) 0);

    }

    /**
     * Gets the result of checkCard. A swipe completes here. A chip card moves on to startProcess
     * and the pbocHandler callbacks.
     */
    private PBOCEngine.CheckCardListener mEngineCheckCardListener = new PBOCEngine.CheckCardListener() {
        @Override
        public void onCardSwiped(Bundle info) {// 磁条卡数据在此返回
            Log.e(TAG, "onCardSwiped");

            mEmvTradeEntity.setCardType(CardTypeConstant.MAGCARD);
            mEmvTradeEntity.setCardNo(info.getString("PAN"));
            String track2 = info.getString("TRACK2");
            // Uses 'D' as the track 2 separator, the same form getPanFromTrack2 produces.
            if(track2.contains("=")){
                track2 = track2.replace("=","D");
            }
            mEmvTradeEntity.setTrack2(track2);//二磁道分隔符替换成D
            String track3 = info.getString("TRACK3");
            // An empty track 3 is stored as null rather than an empty string.
            if (TextUtils.isEmpty(track3)) {
                track3 = null;
            }
            mEmvTradeEntity.setTrack3(track3);
            mEmvTradeEntity.setEXPDate(info.getString("EXPIRED_DATE"));
            mEmvProcessListener.onCheckCardSuccess();
        }

        @Override
        public void onCardPowerUp() {// 接触式IC卡上电成功
            mEmvTradeEntity.setCardType(CardTypeConstant.ICCARD);
            // A contact card starts PBOC with card type 0 and no quick-flow options.
            startProcess(0, false);
        }

        @Override
        public void onCardActivate() {// 非接式IC卡激活成功
            mEmvTradeEntity.setCardType(CardTypeConstant.NFCCARD);
            // A contactless card starts PBOC with card type 1 and the quick and PBOC-first
            // options.
            startProcess(1, true);
        }

        @Override
        public void onTimeout() {
            mEmvProcessListener.onTimeout();
        }

        @Override
        public void onError(int error, String message) {
            mEmvProcessListener.onCheckCardError(error,message);
        }
    };

    /**
     * @param cardType       卡类型选项
     * @param isCardActivate 是否为非接卡
     */
    private void startProcess(int cardType, boolean isCardActivate) {
        // Both branches pass the entity's amount and pbocHandler. Only the contactless branch sets
        // the quick PBOC and PBOC-first flags, and it uses a different start mode.
        if (isCardActivate) {
            PBOCOptionBuilder optionBuilder = new PBOCOptionBuilder();
                optionBuilder.cardType(cardType);
                optionBuilder.authAmount(mEmvTradeEntity.getAmount());
                optionBuilder.supportQ();
                optionBuilder.supportPBOCFirst();
                Bundle intent = optionBuilder.build();

                mPbocEngine.startPBOC(8, intent, pbocHandler);
        } else {
            PBOCOptionBuilder optionBuilder = new PBOCOptionBuilder();
                optionBuilder.cardType(cardType);
                optionBuilder.authAmount(mEmvTradeEntity.getAmount());
                Bundle intent = optionBuilder.build();
                mPbocEngine.startPBOC(7, intent, pbocHandler);
        }
    }

    /**
     * 开始EMV流程：保存交易实体和回调后开始寻卡
     *
     * @param mEmvTradeEntity 交易实体类
     */
    public void startEmvProcess(EmvTradeEntity mEmvTradeEntity, OnEmvProcessListener mEmvProcessListener, Context context) {
        // The entity and listener must be set before the search, because every later callback uses
        // them.
        this.mEmvTradeEntity = mEmvTradeEntity;
        this.mEmvProcessListener = mEmvProcessListener;
        checkCard(context);
    }

    private void checkCard(Context context) {
        // Prints whether the device service is bound, before and after the login attempt.
        System.out.println("checkCard是否绑定服务："+(LandiDeviceManager.getInstance().isDeviceServiceBinded() ? "是" : "否"));
        // Logs in only when the service is not bound. Login exceptions are printed and the card
        // search still goes ahead.
        if(!LandiDeviceManager.getInstance().isDeviceServiceBinded()){
            try {
                DeviceService.login(context);
            } catch (ServiceOccupiedException e) {
                e.printStackTrace();
            } catch (ReloginException e) {
                e.printStackTrace();
            } catch (UnsupportMultiProcess unsupportMultiProcess) {
                unsupportMultiProcess.printStackTrace();
            } catch (RequestException e) {
                e.printStackTrace();
            }
        }
        System.out.println("2checkCard是否绑定服务："+(LandiDeviceManager.getInstance().isDeviceServiceBinded() ? "是" : "否"));
        // 开始寻卡前，需要先指定寻卡选项，
        Bundle option = new CardOptionBuilder().supportIcCard().supportRfCard().supportMagCard().create();
        // When the search time runs out, onTimeout reaches the caller.
        mPbocEngine.checkCard(option, TIMEOUT_CHECK_CARD, mEngineCheckCardListener);
    }

    /**
     * Stops a running card search and also aborts any PBOC flow, so either stage ends here.
     */
    public void stopEmvProcess(){
        mPbocEngine.stopCheckCard();
        mPbocEngine.abortPBOC();
    }

    /**
     * Builds the card-search options. Each card kind stays false until its method is called, and
     * create always writes all three flags.
     */
    static class CardOptionBuilder {

        private boolean supportMagCard;
        private boolean supportICCard;
        private boolean supportRFCard;

        public CardOptionBuilder() {
        }

        public CardOptionBuilder supportMagCard() {
            this.supportMagCard = true;
            return this;
        }

        public CardOptionBuilder supportIcCard() {
            this.supportICCard = true;
            return this;
        }

        public CardOptionBuilder supportRfCard() {
            this.supportRFCard = true;
            return this;
        }

        public Bundle create() {
            Bundle extras = new Bundle();
            extras.putBoolean("supportMagCard", supportMagCard);
            extras.putBoolean("supportICCard", supportICCard);
            extras.putBoolean("supportRFCard", supportRFCard);
            return extras;
        }

    }

    /**
     * Builds the startPBOC options. Defaults are type 0, amount 0, every flag false and empty
     * merchant and terminal strings; build writes every field.
     */
    static class PBOCOptionBuilder {

        private int cardType = 0;
        private int authAmount = 0;
        private boolean isSupportEC;
        private boolean isSupportQ;
        private boolean isSupportPBOCFirst;
        private boolean isSupportSM;
        private boolean isQPBOCForceOnline;
        private boolean isEcLoad;
        private String merchantName = "";
        private String merchantId = "";
        private String terminalId = "";

        public PBOCOptionBuilder() {
        }

        public PBOCOptionBuilder cardType(int cardType) {
            this.cardType = cardType;
            return this;
        }

        public PBOCOptionBuilder authAmount(int authAmount) {
            this.authAmount = authAmount;
            return this;
        }

        public PBOCOptionBuilder supprotEC() {
            this.isSupportEC = true;
            return this;
        }

        public PBOCOptionBuilder supportQ() {
            this.isSupportQ = true;
            return this;
        }

        public PBOCOptionBuilder supportPBOCFirst() {
            this.isSupportPBOCFirst = true;
            return this;
        }

        public PBOCOptionBuilder supportSM() {
            this.isSupportSM = true;
            return this;
        }

        public PBOCOptionBuilder forceQPBOCOnline() {
            this.isQPBOCForceOnline = true;
            return this;
        }

        public PBOCOptionBuilder isEcLoad() {
            this.isEcLoad = true;
            return this;
        }

        public PBOCOptionBuilder merchantName(String merchantName) {
            this.merchantName = merchantName;
            return this;
        }

        public PBOCOptionBuilder merchantId(String merchantId) {
            this.merchantId = merchantId;
            return this;
        }

        public PBOCOptionBuilder terminalId(String terminalId) {
            this.terminalId = terminalId;
            return this;
        }

        public Bundle build() {
            Bundle intent = new Bundle();
            intent.putInt("cardType", cardType);
            // The int amount is stored as a long in the bundle.
            intent.putLong("authAmount", authAmount);
            intent.putBoolean("isSupportEC", isSupportEC);//电子现金
            intent.putBoolean("isSupportQ", isSupportQ);//QPBOC  快速pboc
            intent.putBoolean("isSupportPBOCFirst", isSupportPBOCFirst);//PBOC优先
            intent.putBoolean("isSupportSM", isSupportSM);//SM 国密交易
            intent.putBoolean("isQPBOCForceOnline", isQPBOCForceOnline);//QPBOC是否强制联机
            intent.putBoolean("isECLoad", isEcLoad);//是否进行电子现金圈存
            intent.putString("merchantName", merchantName);
            intent.putString("merchantId", merchantId);
            intent.putString("terminalId", terminalId);
            return intent;
        }
    }



}
