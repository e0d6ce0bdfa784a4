/*
 * Receives the PBOC kernel's callbacks during one card trade, fills the shared EmvTradeEntity from
 * them and reports progress to the OnEmvProcessListener. A trade usually goes card confirmation,
 * then amount, application choice and PIN requests as the kernel needs them, then onRequestOnline,
 * and finally onPbocFinished. Each request must be answered on pboc (confirmCardInfo,
 * importAmount, selectApplication, confirmPin, importOnlineResult) before the kernel goes on.
 * Dialog callbacks and pinpad callbacks answer later, from other threads. Status text goes through
 * showMessage, which only prints to standard output.
 */
package com.elrazo.hk_saas_pos_standard_sdk.device.newland;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.elrazo.hk_saas_pos_standard_sdk.R;
import com.elrazo.hk_saas_pos_standard_sdk.device.landi.CardTypeConstant;
import com.elrazo.hk_saas_pos_standard_sdk.device.landi.OnEmvProcessListener;
import com.elrazo.hk_saas_pos_standard_sdk.entity.EmvTradeEntity;
import com.elrazo.hk_saas_pos_standard_sdk.utils.AppConfig;
import com.elrazo.hk_saas_pos_standard_sdk.utils.CodecUtils;
import com.elrazo.hk_saas_pos_standard_sdk.utils.DialogUtils;
import com.newland.aidl.pboc.AidEntry;
import com.newland.aidl.pboc.AidlPBOC;
import com.newland.aidl.pboc.AidlPBOCListener;
import com.newland.aidl.pboc.CardInfo;
import com.newland.aidl.pboc.EcLog;
import com.newland.aidl.pboc.TransferLog;
import com.newland.aidl.pinpad.AidlPinpad;
import com.newland.aidl.pinpad.AidlPinpadListener;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance is bound to one trade, because it writes that trade's data into the single entity
 * passed to the constructor.
 */
public class SimpleTransferListener extends AidlPBOCListener.Stub {
    private AidlPBOC pboc;
    private Context context;
    private EmvTradeEntity mEmvTradeEntity;
    private AppConfig.ConsumeType consumeType = AppConfig.ConsumeType.CONSUME;

    private AidlPinpad pinPadModule;
    private int pinpadType = 0;
    /**
     * Picks the PIN key index in onRequestPinEntry; while it keeps its initial 1, index 2 is used.
     */
    private int keyManager = 1;
    private OnEmvProcessListener mEmvProcessListener;
    private String flag;

    /**
     * The pinpad is taken from DeviceService here, once, so every PIN entry for this trade uses
     * that same module. flag decides whether onConfirmCardInfo confirms the card itself.
     */
    public SimpleTransferListener(Context context, AidlPBOC pboc, EmvTradeEntity mEmvTradeEntity, OnEmvProcessListener emvProcessListener,String flag) {
        this.pboc = pboc;
        this.context = context;
        this.mEmvTradeEntity = mEmvTradeEntity;
        this.pinPadModule = DeviceService.getPinpad();
        this.mEmvProcessListener = emvProcessListener;
        this.flag = flag;
    }

    /**
     * Copies the card data the kernel has read into the trade entity, then tells the listener the
     * card check succeeded.
     */
    public void onConfirmCardInfo(String cardNo) throws RemoteException {
        showMessage("------onConfirmCardInfo-----", MessageTag.NORMAL);
        showMessage("PAN length：" + (cardNo == null ? 0 : cardNo.length()), MessageTag.NORMAL);
        // The PAN is also kept in the static AppConfig.EMV, so code outside this trade can read
        // it.
        AppConfig.EMV.pan = cardNo;

        // readTransData returns the hex value of the given tag for the current card; these three
        // feed the entity fields set below.
        String CARD_SN = pboc.readTransData(0x5F34);
        String EXPIRED_DATE = pboc.readTransData(0x5F24);
        String TRACK2 = pboc.readTransData(0x57);

        mEmvTradeEntity.setCardNo(cardNo);
        // The serial number gets a leading zero, so a read of "01" is stored as "001".
        mEmvTradeEntity.setCardSerialNo("0" + CARD_SN);
        mEmvTradeEntity.setTrack2(TRACK2);
        mEmvTradeEntity.setTrack3("");
        mEmvTradeEntity.setEXPDate(EXPIRED_DATE);

        // The listener hears of success before the kernel is told to go on. When flag is not
        // "consume", nothing here calls confirmCardInfo, so the kernel waits for a confirmation
        // from elsewhere.
        mEmvProcessListener.onCheckCardSuccess();
        if("consume".equals(flag)){
            //仅消费流程确认卡信息
            pboc.confirmCardInfo(true);
        }
    }

    /**
     * Accepts any certificate without showing it; only the type and the length of the number are
     * logged.
     */
    public void onConfirmCertInfo(String certType, String certInfo) throws RemoteException {
        showMessage("------onConfirmCertInfo-----", MessageTag.NORMAL);
        showMessage("certType:" + certType, MessageTag.NORMAL);
        showMessage("certNo length:" + (certInfo == null ? 0 : certInfo.length()), MessageTag.NORMAL); // 证件号码
        pboc.confirmCertInfo(true);
    }

    public void onFallback() throws RemoteException {
        showMessage("---onFallback------", MessageTag.NORMAL);
        // fallback回调，通知检卡失败
        showMessage(context.getString(R.string.msg_ic_env_notmeet_fallback)+"\r\n", MessageTag.ERROR);
        // A fallback always reaches the listener as a card error with code 0.
        mEmvProcessListener.onCheckCardError(0,context.getString(R.string.msg_ic_env_notmeet_fallback));
    }

    public void onPbocFinished(int resultCode, Bundle respData) throws RemoteException {
        showMessage("------------onPbocFinished------", MessageTag.NORMAL);
        showMessage(context.getString(R.string.msg_trans_result) + resultCode + "\r\n", MessageTag.DATA);
        // Only result code 2 counts as success: the returned TLV string becomes the entity's field
        // 55 before onEmvFinish runs. Any other code goes to onCheckCardError with the kernel's
        // message.
        if (resultCode == 2) {
            String icdata = respData.getString("RESULT_TLV");
            mEmvTradeEntity.setICC55(icdata);
            mEmvProcessListener.onEmvFinish();
        } else {
            // A declined or aborted card ends the trade as a card error, as on Landi.
            mEmvProcessListener.onCheckCardError(resultCode, respData.getString("ERRORMSG"));
        }
        // The error-details line is logged for every outcome, success included.
        showMessage(context.getString(R.string.msg_trans_error_details) + respData.getString("ERRORMSG") + "\r\n", MessageTag.DATA);
    }

    @Override
    public void onReadECBalance(CardInfo cardInfo) throws RemoteException {
        showMessage("------------onReadECBalance------", MessageTag.NORMAL);
        showMessage("EC balance:" + cardInfo.getBalance(), MessageTag.NORMAL);
        showMessage("PAN length:" + (cardInfo.getAcctNo() == null ? 0 : cardInfo.getAcctNo().length()), MessageTag.NORMAL);
        showMessage("CARDExpirationDate :" + cardInfo.getCardExpirationDate(), MessageTag.NORMAL);
    }

    @Override
    public void onReadECLog(List<EcLog> ecLogs) throws RemoteException {
        showMessage("------------onReadECLog------", MessageTag.NORMAL);
        if (ecLogs != null && ecLogs.size() > 0) {
            for (EcLog ecLog : ecLogs) {

                byte[] tradeData = ecLog.getTradeDate();
                showMessage("tradeData:" + (tradeData == null ? "null" : CodecUtils.hexString(tradeData)), MessageTag.DATA);
                byte[] tradeTime = ecLog.getTradeTime();
                showMessage("tradeTime:" + (tradeTime == null ? "null" : CodecUtils.hexString(tradeTime)), MessageTag.DATA);
                byte[] contryCode = ecLog.getCountryCode();
                showMessage("contryCode:" + (contryCode == null ? "null" : CodecUtils.hexString(contryCode)), MessageTag.DATA);
                byte[] merchantName = ecLog.getMerchantName();
                showMessage("merchantName:" + (merchantName == null ? "null" : CodecUtils.hexString(merchantName)), MessageTag.DATA);
                byte[] blance_before = ecLog.getBlance_before();
                showMessage("blance_before:" + (blance_before == null ? "null" : CodecUtils.hexString(blance_before)), MessageTag.DATA);
                byte[] blance_after = ecLog.getBlance_after();
                showMessage("blance_after:" + (blance_after == null ? "null" : CodecUtils.hexString(blance_after)), MessageTag.DATA);
                byte[] transCount = ecLog.getTransCount();
                showMessage("transCount:" + (transCount == null ? "null" : CodecUtils.hexString(transCount)), MessageTag.DATA);
                byte P1 = ecLog.getP1();
                showMessage("P1: " + P1, MessageTag.DATA);
                byte P2 = ecLog.getP2();
                showMessage("P2: " + P2, MessageTag.DATA);
                showMessage("-------------------------------------------", MessageTag.NORMAL);

            }
        } else {
            showMessage("------------onReadECLog null------", MessageTag.NORMAL);
        }
    }

    @Override
    public void onReadPBOCLog(List<TransferLog> transLogs) throws RemoteException {
        showMessage("------------onReadPBOCLog------", MessageTag.NORMAL);
        if (transLogs != null && transLogs.size() > 0) {
            for (TransferLog pbocLog : transLogs) {
                byte[] tradeData = pbocLog.getTradeDate();
                showMessage("tradeData:" + (tradeData == null ? "null" : CodecUtils.hexString(tradeData)), MessageTag.DATA);
                byte[] tradeTime = pbocLog.getTradeTime();
                showMessage("tradeTime:" + (tradeTime == null ? "null" : CodecUtils.hexString(tradeTime)), MessageTag.DATA);
                byte[] tradeAmount = pbocLog.getTradeAmount();
                showMessage("tradeAmount:" + (tradeAmount == null ? "null" : CodecUtils.hexString(tradeAmount)), MessageTag.DATA);
                byte[] otherAmout = pbocLog.getOtherAmount();
                showMessage("otherAmout:" + (otherAmout == null ? "null" : CodecUtils.hexString(otherAmout)), MessageTag.DATA);
                byte[] contryCode = pbocLog.getCountryCode();
                showMessage("contryCode:" + (contryCode == null ? "null" : CodecUtils.hexString(contryCode)), MessageTag.DATA);
                byte[] currencyCode = pbocLog.getCurrencyCode();
                showMessage("currencyCode:" + (currencyCode == null ? "null" : CodecUtils.hexString(currencyCode)), MessageTag.DATA);
                byte[] merchantName = pbocLog.getMerchantName();
                showMessage("merchantName:" + (merchantName == null ? "null" : CodecUtils.hexString(merchantName)), MessageTag.DATA);
                byte[] tradeType = pbocLog.getTradeType();
                showMessage("tradeType:" + (tradeType == null ? "null" : CodecUtils.hexString(tradeType)), MessageTag.DATA);
                byte[] tradeCount = pbocLog.getTransCount();
                showMessage("tradeCount:" + (tradeCount == null ? "null" : CodecUtils.hexString(tradeCount)), MessageTag.DATA);
                showMessage("-------------------------------------------", MessageTag.NORMAL);
            }
        } else {
            showMessage("------------onReadPBOCLog null------", MessageTag.NORMAL);
        }
    }

    @Override
    public void onRequestAmount() {
        // 内核请求输入金额
        showMessage(context.getString(R.string.msg_money_callback_request) + "\r\n", MessageTag.NORMAL);
        DialogUtils.createCustomDialog(context, context.getString(R.string.msg_enter_preauto_money),
                null, R.layout.dialog_amt, new DialogUtils.CustomDialogCallback() {
                    @Override
                    public void onResult(int result, View contentView) {
                        try {
                            // Result 0 is confirm and -1 is cancel. Any other result imports
                            // nothing, so the kernel gets no amount from this dialog.
                            if (result == 0) {
                                EditText editText = contentView.findViewById(R.id.edit_amt_input);
                                Editable edit = editText.getText();
                                // One to nine digits is at most 999999999, which fits in an int,
                                // so parseInt cannot overflow. For example "12345" imports 12345,
                                // while "", "12a" or a ten-digit entry imports -1.
                                if (edit.toString().matches("\\d{1,9}")) {
                                    // The parsed amount is also kept in the static AppConfig.EMV.
                                    AppConfig.EMV.amt = Integer.parseInt(edit.toString());
                                    showMessage(context.getString(R.string.msg_preauth_money) + AppConfig.EMV.amt + "\r\n", MessageTag.NORMAL);
                                    pboc.importAmount(AppConfig.EMV.amt);
                                } else {
                                    showMessage(context.getString(R.string.msg_preauth_money_null) + "\r\n", MessageTag.NORMAL);
                                    // -1 is what this code imports for both invalid input and
                                    // cancel.
                                    pboc.importAmount(-1L);
                                }
                            } else if (result == -1) {
                                showMessage(context.getString(R.string.msg_trans_cancel) + "\r\n", MessageTag.NORMAL);
                                pboc.importAmount(-1L);
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onRequestOnline(Bundle b) throws RemoteException {
        showMessage("--onRequestOnline---", MessageTag.NORMAL);
        // RESULT_CODE 1 is logged as arqc; every other value is logged as qpboc.
        if (b.getInt("RESULT_CODE") == 1) {
            showMessage("result:arqc", MessageTag.DATA);
        } else {
            showMessage("result:qpboc", MessageTag.DATA);
        }
        int[] tag = {0x9F1C, 0x9F16, 0x9F4E};

        showMessage(context.getString(R.string.msg_kernel) + "(terminalId)：" + pboc.readTransData(tag[0]), MessageTag.DATA);
        showMessage(context.getString(R.string.msg_kernel) + "(merchantId)：" + pboc.readTransData(tag[1]), MessageTag.DATA);
        showMessage(context.getString(R.string.msg_kernel) + "(merchantName)：" + pboc.readTransData(tag[2]), MessageTag.DATA);


        String icdata = b.getString("ARQC_TLV");
        String reversaldata = b.getString("REVERSAL_TLV");
        showMessage(context.getString(R.string.msg_term_55tag) + (icdata == null ? null : icdata) + "\r\n", MessageTag.DATA);
        showMessage(context.getString(R.string.msg_term_flushes_data) + (reversaldata == null ? null : reversaldata) + "\r\n", MessageTag.DATA);

        Bundle data = new Bundle();
        // 联机结果：应答码固定为00
        data.putString("responseCode", "00");
        data.putString("authCode", "");
        // The field 55 imported back is the ARQC TLV the kernel just sent, unchanged; it may be
        // null if the bundle lacks it.
        data.putString("field55", icdata);
        pboc.importOnlineResult(data);
    }

    @Override
    public void onRequestPinEntry(boolean isOnlinePin, int retryTimes) throws RemoteException {
        System.out.println("---onRequestPinEntry---");
        showMessage("--onRequestPinEntry--", MessageTag.NORMAL);
        showMessage("--isOnlinePin:--" + isOnlinePin, MessageTag.DATA);
        showMessage("--retryPINTimes:--" + retryTimes, MessageTag.DATA);
        showMessage("--isExternal:--" + pboc.isExEmv(), MessageTag.DATA);
        // 初始化密码键盘
        Bundle bundle = new Bundle();
        // The pin type follows isExEmv: 1 when it is true, 0 otherwise. Main key index 1 is fixed.
        if (pboc.isExEmv()) {
            bundle.putInt("pinType", 1);
        } else {
            bundle.putInt("pinType", 0);
        }
        bundle.putInt("mainkeyIndex", 1);
        pinPadModule.initPinpad(bundle);

        // startPininput
        Bundle pinParam = new Bundle();
        // Cases 1 and 2 both choose key index 2 and case 3 chooses 1. Any other value leaves
        // pinKeyIndex out of the bundle.
        switch (keyManager) {
            case 1: {
                pinParam.putInt("pinKeyIndex", 2);
                break;
            }
            case 2: {
                pinParam.putInt("pinKeyIndex", 2);
                break;
            }
            case 3: {
                pinParam.putInt("pinKeyIndex", 1);
                break;
            }
            default: {
                break;
            }
        }

        pinParam.putBoolean("isOnline", isOnlinePin);
        // The card number comes from onConfirmCardInfo, so that callback must have filled the
        // entity first.
        pinParam.putString("pan", mEmvTradeEntity.getCardNo());
        pinParam.putByteArray("pinLimit", new byte[]{0, 6, 8});
        pinParam.putInt("timeout", 60);
        // The amount is divided by 100 as a float and turned into text. For example 1234 gives
        // "12.34", and 100 gives "1.0".
        pinParam.putString("amount", (mEmvTradeEntity.getAmount() / 100f) + "");

        pinPadModule.startPininput(pinParam, new AidlPinpadListener.Stub() {
            @Override
            public void onPinRslt(byte[] pinResult) throws RemoteException {
                showMessage(context.getString(R.string.msg_enter_succ) + (pinResult == null ? "null" : pinResult.length + " bytes"), MessageTag.DATA);

                boolean isNonePin = false;  //是否属于无密输入
                // A null or empty result counts as PIN bypass. A null result also stores a null
                // cipher.
                if (pinResult == null || pinResult.length == 0) {
                    isNonePin = true;
                }
                String pincipher = null;
                if (pinResult != null) {
                    pincipher = CodecUtils.hexString(pinResult);
                }
                mEmvProcessListener.onConfirm(pinResult, isNonePin);
                //存储pinCipher
                mEmvTradeEntity.setPINCipher(pincipher);
                pboc.confirmPin(3, pinResult);
                if (mEmvTradeEntity.getCardType() == CardTypeConstant.MAGCARD) {
                    mEmvProcessListener.onEmvFinish();
                }
            }

            @Override
            public void onKeyDown(int len, int key) {
                // Key 8 is logged as backspace and key 42 as a key code. Every key press also logs
                // the current input length.
                if (key == 8) {
                    showMessage(context.getString(R.string.keyboard_activity_log_press_backspace_code)
                            + key, MessageTag.NORMAL);
                } else if (key == 42) {
                    showMessage(context.getString(R.string.keyboard_activity_log_press_key_code)
                            + key, MessageTag.NORMAL);
                }
                showMessage(context.getString(R.string.keyboard_activity_log_press_key_code)
                        + "length=" + len, MessageTag.NORMAL);

            }

            @Override
            public void onError(int errorCode, String msg) throws RemoteException {
                showMessage(context.getString(R.string.input_pin_fail) + msg, MessageTag.ERROR);
                pboc.confirmPin(1, null);
                mEmvProcessListener.onPinInputError(errorCode, msg);
            }

            @Override
            public void onCancel() throws RemoteException {
                showMessage(context.getString(R.string.msg_n900_cancel_enter_pwd), MessageTag.TIP);
                pboc.confirmPin(1, null);
                mEmvProcessListener.onCancel();
            }
        });
    }

    /**
     * Shared by the dialog's click handlers and the thread started from the positive button; it
     * holds the list position chosen last.
     */
    private int aidIndex = 0;

    @Override
    public void onSelectApplication(final AidEntry[] apps) throws RemoteException {
        showMessage("------------onSelectApplication------", MessageTag.NORMAL);
        if (apps != null && apps.length > 0) {
           ((Activity) context).runOnUiThread(()->{
               AlertDialog.Builder builder = new AlertDialog.Builder(context);
               builder.setTitle("应用选择");

               String[] names = new String[apps.length];
               // aid keeps the same order as names, so the chosen position maps straight to its
               // AID.
               final List<byte[]> aid = new ArrayList<byte[]>();
               for (int i = 0; i < apps.length; i++) {
                   AidEntry tmp = apps[i];
                   names[i] = tmp.getName();
                   aid.add(i, tmp.getAid());
               }
               // Reset to match the initially checked item 0, so confirming without a tap selects
               // the first application.
               aidIndex = 0;
               builder.setSingleChoiceItems(names, 0, (dialog, which) -> aidIndex = which);
               // The confirm button calls the remote selectApplication on a new thread, not on the
               // UI thread. The cancel button below calls it directly on the UI thread.
               builder.setPositiveButton("确定", ((dialog, which) -> new Thread((() -> {
                   try {
                       pboc.selectApplication(aid.get(aidIndex));
                   } catch (RemoteException e) {
                       e.printStackTrace();
                   }
               })).start()));
               builder.setNegativeButton("取消", (dialog, which) -> {
                   try {
                       pboc.selectApplication(null);
                   } catch (RemoteException e) {
                       e.printStackTrace();
                   }
               });
               Dialog dialog = builder.create();
               dialog.setCanceledOnTouchOutside(false);
               // Without cancelable and outside-touch dismissal, the only ways out are the two
               // buttons, and each of them answers the kernel.
               dialog.setCancelable(false);
               dialog.show();
           });

        } else {
            showMessage("------------onSelectApplication------null", MessageTag.NORMAL);
            pboc.selectApplication(null);
        }
    }

    /**
     * Only the message text reaches output; msgTag does not change what is printed.
     */
    private void showMessage(String msg, int msgTag) {
        // 仅打印到控制台
        System.out.println(msg);
    }

}
