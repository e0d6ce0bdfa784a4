/*
 * Prints a payment receipt on a Sunmi printer through the bound SunmiPrinterService. It uses one
 * of two layouts: a QR-payment slip for the WeChat, Alipay and UnionPay scan types, or a bank-card
 * slip for every other type. printConsume stores the printer service, the shared-preferences
 * helper and a result proxy in static fields, queues all text, bitmap and QR commands inside a
 * printer buffer, and commits them at the end. Every command reports to one shared callback, which
 * forwards failures and the final print result to the proxy, and the proxy lets only the first
 * outcome reach the caller's listener.
 */
package com.elrazo.hk_saas_pos_standard_sdk.device.sunmi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.RemoteException;
import android.text.TextUtils;

import com.elrazo.hk_saas_pos_standard_sdk.base.BaseController;
import com.elrazo.hk_saas_pos_standard_sdk.device.landi.OnPrintResultListener;
import com.elrazo.hk_saas_pos_standard_sdk.http.ParamConfig;
import com.elrazo.hk_saas_pos_standard_sdk.utils.LogUtil;
import com.elrazo.hk_saas_pos_standard_sdk.utils.SharedPreferencesHelper;
import com.elrazo.hk_saas_pos_standard_sdk.utils.StringUtil;
import com.elrazo.hk_saas_pos_standard_sdk.utils.TranDetail;
import com.elrazo.hk_saas_pos_standard_sdk.utils.TransTypeEnum;
import com.sunmi.peripheral.printer.InnerResultCallback;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * @desc Sunmi打印工具类
 */
public class SunmiTransPrintUtils {
    /**
     * Copied from the controller on each printConsume call. Null means no printer service is
     * bound, which checkPrint turns into the -1 failure.
     */
    private static SunmiPrinterService sunmiPrinterService;
    /**
     * Replaced on each printConsume call and read by the shared callback at the moment it fires.
     * Printer results are therefore routed to whichever job's proxy was installed most recently.
     */
    static OnPrintResultListener onPrintResultListenerProxy;
    /**
     * Set from the context on each printConsume call. It supplies the merchant number, terminal
     * number, terminal SN, names and the name-display flag printed in the receipt header.
     */
    private static SharedPreferencesHelper SPInstance;
    /**
     * Separator printed, followed by a newline, between receipt sections at the small font size.
     */
    private static final String line = "----------------------------------";
    /**
     * Font sizes passed to printTextWithFont. Body text uses font_size_small (22) and the
     * transaction type and amount use font_size_large (36), while the copy labels and notices pass
     * 20 directly.
     */
    private static final int font_size_normal = 18;
    private static final int font_size_small = 22;
    private static final int font_size_large = 36;

    /**
     * Masks the middle of a card number longer than ten characters, keeping the first six and last
     * four characters around a fixed "****". For example, "1234567890123456" becomes
     * "123456****3456". An 11-character number also keeps six and four characters, so only one
     * middle character is hidden. Null, empty, or numbers of ten characters or fewer are returned
     * unchanged.
     */
    public static String formatCardNum(String cardNo) {
        if (!TextUtils.isEmpty(cardNo)) {
            if (cardNo.length() > 10) {// 银行卡号长度大于10
                String starthead = cardNo.substring(0, 6);
                // The mask is always four stars however many characters are hidden, so every
                // masked result is exactly 14 characters long.
                String endhead = cardNo.substring(cardNo.length() - 4, cardNo.length());
                String starX = "****";
                cardNo = starthead + starX + endhead;
            }
        }
        return cardNo;
    }

    /**
     * 出纸后的回调
     */
    private static final InnerResultCallback innerResultCallbcak = new InnerResultCallback() {
        // This single callback instance is passed to every printer command in printConsume, so its
        // methods fire many times per receipt. Only onRaiseException and onPrintResult forward to
        // the proxy, and the proxy keeps just the first outcome; onRunResult and onReturnString
        // only log.
        @Override
        public void onRunResult(boolean isSuccess) {
            LogUtil.e("SunmiPrint", "isSuccess:" + isSuccess);
        }

        @Override
        public void onReturnString(String result) {
            LogUtil.e("SunmiPrint", "result:" + result);
        }

        @Override
        public void onRaiseException(int code, String msg) {
            LogUtil.e("SunmiPrint", "code:" + code + ",msg:" + msg);
            // Forwards a command exception to the current proxy as a failure. The proxy field must
            // already be set, which printConsume ensures by assigning it before sending any
            // command.
            onPrintResultListenerProxy.printFail(code, msg);
        }

        @Override
        public void onPrintResult(int code, String msg) {
            LogUtil.e("SunmiPrint", "code:" + code + ",msg:" + msg);
            // Code 0 is a printed job and any other code a failed one, such as paper out. The proxy
            // then ignores any later report from the same job.
            if (code == 0) {
                System.out.println("newland参数：打印成功");
                onPrintResultListenerProxy.printSuccess();
            } else {
                onPrintResultListenerProxy.printFail(code, msg);
            }
        }
    };

    /**
     * Reports whether a printer service was copied from the controller. This null test is the only
     * readiness check made before printing starts.
     */
    private static boolean checkPrint() {
        if (sunmiPrinterService == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns true for any listener, so the early return that follows it in printConsume is never
     * taken.
     */
    private static boolean login(final OnPrintResultListener onPrintResultListener) {
        return true;
    }

    /**
     * Wraps the caller's listener so that only the first outcome is delivered. Once printSuccess
     * or printFail has passed a result through, every later call on the same proxy returns without
     * effect. With a null listener both methods do nothing and the flag stays false.
     */
    private static OnPrintResultListener getOnPrintResultListenerProxy(final OnPrintResultListener onPrintResultListener) {
        return new OnPrintResultListener() {
            // One flag shared by both methods of this proxy, so a success arriving after a
            // failure, or the reverse, is dropped as well.
            private boolean invoked = false;

            @Override
            public void printSuccess() {
                if (null != onPrintResultListener) {
                    if (invoked) {
                        return;
                    } else {
                        // The flag is set only after the listener returns. If the listener throws,
                        // the flag stays false and a later report on this proxy would still be
                        // delivered.
                        onPrintResultListener.printSuccess();
                        invoked = true;
                    }
                }
            }

            @Override
            public void printFail(int errorCode, String errorMsg) {
                if (null != onPrintResultListener) {
                    if (invoked) {
                        return;
                    } else {
                        onPrintResultListener.printFail(errorCode, errorMsg);
                        invoked = true;
                    }
                }
            }
        };
    }

    /**
     * 打印消费
     *
     * @param consumeTransDetail  打印数据实体类
     * @param transTypeEnum       打印交易类型
     * @param merchant            是否打印商户存根
     * @param onPrintResultListener 打印结果回调接口
     */
    public static void printConsume(TranDetail consumeTransDetail, TransTypeEnum transTypeEnum, boolean merchant, OnPrintResultListener onPrintResultListener, Context context, BaseController baseController) {
        // All three static fields are assigned before any check. This ensures the null-detail and
        // unbound-service failures below are already reported through this call's proxy.
        SPInstance = SharedPreferencesHelper.getInstance(context);
        // The controller's field is read again on every call, so a service bound or unbound
        // between receipts takes effect on the next one.
        sunmiPrinterService = baseController.sunmiPrinterService;
        // A fresh proxy per call resets the one-outcome guard for this receipt.
        onPrintResultListenerProxy = getOnPrintResultListenerProxy(onPrintResultListener);
        if (!login(onPrintResultListenerProxy)) {
            return;
        }
        // A null detail is reported as -2 without touching the printer, and no buffer is opened.
        if (null == consumeTransDetail) {
            onPrintResultListenerProxy.printFail(-2, "可打印内容为空");
            return;
        }
        try {
            // With no printer service bound, nothing is printed and -1 is reported.
            if (checkPrint()) {
                // The header logo is read from the app assets and printed centered before either
                // layout. If the asset cannot be opened, the IOException reaches the generic catch
                // and is reported as -4.
                InputStream ins = context.getAssets().open("pri_tou.jpg"); //获取assets目录下的图片
                Bitmap bitmap = BitmapFactory.decodeStream(ins);
                ins.close();
                // Starts buffered mode: the commands that follow are held by the printer service
                // until exitPrinterBufferWithCallback commits them at the end of the receipt.
                sunmiPrinterService.enterPrinterBuffer(true);
                // Alignment 1 centers the logo. Each layout then switches back to 0 (left) before
                // its text, and back to 1 only for QR codes and images.
                sunmiPrinterService.setAlignment(1, innerResultCallbcak);
                sunmiPrinterService.printBitmap(bitmap, innerResultCallbcak);
                // The twelve scan-payment types listed here select the QR-payment layout. Any
                // other type, including null, falls through to the bank-card layout below.
                if (transTypeEnum == TransTypeEnum.WECHAT_CONSUME || transTypeEnum == TransTypeEnum.WECHAT_REFUND
                        || transTypeEnum == TransTypeEnum.ALIPAY_CONSUME || transTypeEnum == TransTypeEnum.ALIPAY_REFUND
                        || transTypeEnum == TransTypeEnum.UnionPAY_CONSUME || transTypeEnum == TransTypeEnum.UnionPAY_REFUND
                        || transTypeEnum == TransTypeEnum.WECHAT_CONSUME_AUTH || transTypeEnum == TransTypeEnum.ALIPAY_CONSUME_AUTH || transTypeEnum == TransTypeEnum.WECHAT_CONSUME_AUTHVOID || transTypeEnum == TransTypeEnum.ALIPAY_CONSUME_AUTHVOID
                        || transTypeEnum == TransTypeEnum.WECHAT_CONSUME_AUTHCOMPLATE || transTypeEnum == TransTypeEnum.ALIPAY_CONSUME_AUTHCOMPLETE) {//扫码类小票
                    sunmiPrinterService.setAlignment(0, innerResultCallbcak);
                    // The scan layout opens with a blank line and a separator, so the copy label
                    // sits framed between two separators.
                    sunmiPrinterService.printTextWithFont("\n", "", font_size_small, innerResultCallbcak);
                    sunmiPrinterService.printTextWithFont(line + "\n", "", font_size_small, innerResultCallbcak);
                    // The merchant flag chooses the copy label here. Later it also decides which
                    // QR codes, which invoice block and which remark text are printed.
                    if (merchant) {
                        sunmiPrinterService.setAlignment(0, innerResultCallbcak);
                        sunmiPrinterService.printTextWithFont("商户存根 MERCHANT COPY" + "\n", "", 20, innerResultCallbcak);
                    } else {
                        sunmiPrinterService.setAlignment(0, innerResultCallbcak);
                        sunmiPrinterService.printTextWithFont("用户存根 CUSTOME COPY" + "\n", "", 20, innerResultCallbcak);
                    }
                    sunmiPrinterService.printTextWithFont(line + "\n", "", font_size_small, innerResultCallbcak);
                    // The stored isvisimerchname flag, defaulting to false, picks between printing
                    // the merchant name and the store name. Both names are read from shared
                    // preferences with empty defaults.
                    if (SPInstance.get("isvisimerchname", false)) {
                        sunmiPrinterService.setAlignment(0, innerResultCallbcak);
                        sunmiPrinterService.printTextWithFont("商户名称:", "", font_size_small, innerResultCallbcak);
                        sunmiPrinterService.printTextWithFont(SPInstance.get("MERCH_NAME", "") + "\n", "", font_size_small, innerResultCallbcak);
                    } else {
                        sunmiPrinterService.setAlignment(0, innerResultCallbcak);
                        sunmiPrinterService.printTextWithFont("门店名称:", "", font_size_small, innerResultCallbcak);
                        // A missing or empty store name prints as an empty value after the label.
                        sunmiPrinterService.printTextWithFont((StringUtil.isEmpty(SPInstance.get("SHOP_NAME", "")) ? "" : SPInstance.get("SHOP_NAME", "")) + "\n", "", font_size_small, innerResultCallbcak);
                    }
                    sunmiPrinterService.setAlignment(0, innerResultCallbcak);
                    // Merchant number, terminal number and terminal SN come from shared
                    // preferences with empty defaults, so a missing value prints as a bare label.
                    sunmiPrinterService.printTextWithFont("码钱商编:", "", font_size_small, innerResultCallbcak);
                    sunmiPrinterService.printTextWithFont(SPInstance.get("MERCH_NO", "") + "\n", "", font_size_small, innerResultCallbcak);
                    sunmiPrinterService.setAlignment(0, innerResultCallbcak);
                    sunmiPrinterService.printTextWithFont("终端编号:", "", font_size_small, innerResultCallbcak);
                    sunmiPrinterService.printTextWithFont(SPInstance.get("PN", "") + "\n", "", font_size_small, innerResultCallbcak);
                    sunmiPrinterService.setAlignment(0, innerResultCallbcak);
                    sunmiPrinterService.printTextWithFont("终端SN号:", "", font_size_small, innerResultCallbcak);
                    sunmiPrinterService.printTextWithFont(SPInstance.get("TERMINAL_SN", "") + "\n", "", font_size_small, innerResultCallbcak);
                    sunmiPrinterService.setAlignment(0, innerResultCallbcak);
                    sunmiPrinterService.printTextWithFont(line + "\n", "", font_size_small, innerResultCallbcak);
                    sunmiPrinterService.printTextWithFont("交易类型 TRANS TYPE:\n", "", font_size_small, innerResultCallbcak);
                    // Builds the large transaction-type line from the enum. Types whose name
                    // contains the UnionPay text get a fixed label: consume for UnionPAY_CONSUME
                    // and refund for any other. Otherwise the name is joined to the trade type
                    // with a slash, and every "WX" in the trade type is replaced by "WECHAT"; a
                    // trade type of "WX" alone would print as name/WECHAT.
                    String transType = "";
                    if (transTypeEnum.getTransName().contains("银联")) {
                        if (transTypeEnum == TransTypeEnum.UnionPAY_CONSUME) {
                            transType = "云闪付消费";
                        } else {
                            transType = "云闪付退款";
                        }
                    } else if (transTypeEnum.getTradeType().contains("WX")) {
                        String type = transTypeEnum.getTradeType().replaceAll("WX", "WECHAT");
                        transType = transTypeEnum.getTransName() + "/" + type;
                    } else {
                        transType = transTypeEnum.getTransName() + "/" + transTypeEnum.getTradeType();
                    }
                    sunmiPrinterService.printTextWithFont(transType + "\n", "", font_size_large, innerResultCallbcak);
                    sunmiPrinterService.setAlignment(0, innerResultCallbcak);
                    sunmiPrinterService.printTextWithFont("收单机构:", "", font_size_small, innerResultCallbcak);
                    // The acquirer value is a fixed literal, not read from the detail or from
                    // preferences.
                    sunmiPrinterService.printTextWithFont("示例机构\n", "", font_size_small, innerResultCallbcak);
                    // The voucher-number label follows the trade type: "WX" picks the WeChat
                    // label, "ALI" the Alipay label, and anything else the UnionPay label. In all
                    // three cases the value printed after it is the relative trade id.
                    if (transTypeEnum.getTradeType().contains("WX")) {
                        sunmiPrinterService.setAlignment(0, innerResultCallbcak);
                        sunmiPrinterService.printTextWithFont("微信凭证单号:", "", font_size_small, innerResultCallbcak);
                    } else if (transTypeEnum.getTradeType().contains("ALI")) {
                        sunmiPrinterService.setAlignment(0, innerResultCallbcak);
                        sunmiPrinterService.printTextWithFont("支付宝凭证单号:", "", font_size_small, innerResultCallbcak);
                    } else {
                        sunmiPrinterService.setAlignment(0, innerResultCallbcak);
                        sunmiPrinterService.printTextWithFont("云闪付凭证单号:", "", font_size_small, innerResultCallbcak);
                    }
                    // Detail values are joined to a newline by string concatenation, so a null
                    // getter result prints as the text "null".
                    sunmiPrinterService.printTextWithFont(consumeTransDetail.getRelativeTradeId() + "\n", "", font_size_small, innerResultCallbcak);
                    sunmiPrinterService.setAlignment(0, innerResultCallbcak);
                    sunmiPrinterService.printTextWithFont("单号:", "", font_size_small, innerResultCallbcak);
                    sunmiPrinterService.printTextWithFont(consumeTransDetail.getTradeId() + "\n", "", font_size_small, innerResultCallbcak);
                    sunmiPrinterService.setAlignment(0, innerResultCallbcak);
                    sunmiPrinterService.printTextWithFont("日期/时间:", "", font_size_small, innerResultCallbcak);
                    sunmiPrinterService.printTextWithFont(consumeTransDetail.getTradeBeginTime() + "\n", "", font_size_small, innerResultCallbcak);
                    sunmiPrinterService.setAlignment(0, innerResultCallbcak);
                    sunmiPrinterService.printTextWithFont("金额AMOUNT:\n", "", font_size_small, innerResultCallbcak);
                    // The amount is printed as "RMB " followed by getAmount() exactly as returned,
                    // with no formatting applied here.
                    sunmiPrinterService.printTextWithFont("RMB " + consumeTransDetail.getAmount() + "\n", "", font_size_large, innerResultCallbcak);
                    sunmiPrinterService.setAlignment(0, innerResultCallbcak);
                    sunmiPrinterService.printTextWithFont(line + "\n", "", font_size_small, innerResultCallbcak);
                    // The order QR code appears only on the customer copy, and only for the five
                    // consume and auth types listed. Refunds, auth voids and auth completions get
                    // no order QR code.
                    if ((transTypeEnum == TransTypeEnum.WECHAT_CONSUME || transTypeEnum == TransTypeEnum.UnionPAY_CONSUME || transTypeEnum == TransTypeEnum.ALIPAY_CONSUME || transTypeEnum == TransTypeEnum.WECHAT_CONSUME_AUTH
                            || transTypeEnum == TransTypeEnum.ALIPAY_CONSUME_AUTH) && !merchant) {
                        //扫码订单凭证码
                        sunmiPrinterService.setAlignment(0, innerResultCallbcak);
                        sunmiPrinterService.printTextWithFont("订单凭证码:\n", "", font_size_small, innerResultCallbcak);
                        sunmiPrinterService.setAlignment(1, innerResultCallbcak);
                        // Encodes the relative trade id, centered, with module size 6 and
                        // error-correction level 2.
                        sunmiPrinterService.printQRCode(consumeTransDetail.getRelativeTradeId(), 6, 2, innerResultCallbcak);
                    }
                    //发票二维码：
                    if (!merchant && !StringUtil.isEmpty(consumeTransDetail.getInvoiceQrCode())) {
                        // The invoice block prints for any scan type on the customer copy,
                        // provided the detail carries a non-empty invoice QR code. The validity
                        // text is fixed at seven days.
                        sunmiPrinterService.setAlignment(0, innerResultCallbcak);
                        sunmiPrinterService.printTextWithFont("如需发票，请使用手机微信扫一扫完成开票:", "", 20, innerResultCallbcak);
                        sunmiPrinterService.setAlignment(1, innerResultCallbcak);
                        sunmiPrinterService.printQRCode(consumeTransDetail.getInvoiceQrCode(), 4, 2, innerResultCallbcak);
                        sunmiPrinterService.setAlignment(0, innerResultCallbcak);
                        sunmiPrinterService.printTextWithFont("开票单号:", "", font_size_small, innerResultCallbcak);
                        sunmiPrinterService.printTextWithFont(consumeTransDetail.getInvoiceOrderID() + "\n", "", font_size_small, innerResultCallbcak);
                        sunmiPrinterService.setAlignment(0, innerResultCallbcak);
                        sunmiPrinterService.printTextWithFont("开票码有效期:", "", font_size_small, innerResultCallbcak);
                        sunmiPrinterService.printTextWithFont("7天\n", "", font_size_small, innerResultCallbcak);
                        sunmiPrinterService.printTextWithFont(line + "\n", "", font_size_small, innerResultCallbcak);
                        // Feeds four blank lines after the invoice block.
                        sunmiPrinterService.lineWrap(4, innerResultCallbcak);
                    }
                } else {
                    // This bank-card layout differs from the scan layout in three ways. It adds
                    // the UnionPay merchant code and card fields such as number, issuer, acquirer,
                    // expiry and batch. It has no separator between the leading blank line and the
                    // copy label.
                    sunmiPrinterService.setAlignment(0, innerResultCallbcak);
                    sunmiPrinterService.printTextWithFont("\n", "", font_size_small, innerResultCallbcak);
                    if (merchant) {
                        sunmiPrinterService.setAlignment(0, innerResultCallbcak);
                        sunmiPrinterService.printTextWithFont("商户存根 MERCHANT COPY" + "\n", "", 20, innerResultCallbcak);
                    } else {
                        sunmiPrinterService.setAlignment(0, innerResultCallbcak);
                        sunmiPrinterService.printTextWithFont("用户存根 CUSTOME COPY" + "\n", "", 20, innerResultCallbcak);
                    }
                    sunmiPrinterService.printTextWithFont(line + "\n", "", font_size_small, innerResultCallbcak);
                    if (SPInstance.get("isvisimerchname", false)) {
                        sunmiPrinterService.setAlignment(0, innerResultCallbcak);
                        sunmiPrinterService.printTextWithFont("商户名称:", "", font_size_small, innerResultCallbcak);
                        sunmiPrinterService.printTextWithFont(SPInstance.get("MERCH_NAME", "") + "\n", "", font_size_small, innerResultCallbcak);
                    } else {
                        sunmiPrinterService.setAlignment(0, innerResultCallbcak);
                        sunmiPrinterService.printTextWithFont("门店名称:", "", font_size_small, innerResultCallbcak);
                        sunmiPrinterService.printTextWithFont((StringUtil.isEmpty(SPInstance.get("SHOP_NAME", "")) ? "" : SPInstance.get("SHOP_NAME", "")) + "\n", "", font_size_small, innerResultCallbcak);
                    }
                    sunmiPrinterService.setAlignment(0, innerResultCallbcak);
                    sunmiPrinterService.printTextWithFont("码钱商编:", "", font_size_small, innerResultCallbcak);
                    sunmiPrinterService.printTextWithFont(SPInstance.get("MERCH_NO", "") + "\n", "", font_size_small, innerResultCallbcak);
                    sunmiPrinterService.setAlignment(0, innerResultCallbcak);
                    sunmiPrinterService.printTextWithFont("银联商编:", "", font_size_small, innerResultCallbcak);
                    // Taken from the transaction detail rather than from shared preferences,
                    // unlike the other header fields.
                    sunmiPrinterService.printTextWithFont(consumeTransDetail.getUnionPayCode() + "\n", "", font_size_small, innerResultCallbcak);
                    sunmiPrinterService.setAlignment(0, innerResultCallbcak);
                    sunmiPrinterService.printTextWithFont("终端编号:", "", font_size_small, innerResultCallbcak);
                    sunmiPrinterService.printTextWithFont(SPInstance.get("PN", "") + "\n", "", font_size_small, innerResultCallbcak);
                    sunmiPrinterService.setAlignment(0, innerResultCallbcak);
                    sunmiPrinterService.printTextWithFont("终端SN号:", "", font_size_small, innerResultCallbcak);
                    sunmiPrinterService.printTextWithFont(SPInstance.get("TERMINAL_SN", "") + "\n", "", font_size_small, innerResultCallbcak);
                    sunmiPrinterService.setAlignment(0, innerResultCallbcak);
                    sunmiPrinterService.printTextWithFont(line + "\n", "", font_size_small, innerResultCallbcak);
                    sunmiPrinterService.printTextWithFont("交易类型 TRANS TYPE:\n", "", font_size_small, innerResultCallbcak);
                    // Only the seven card types named here get a type label; for any other value
                    // the line under the header stays empty. A null transTypeEnum throws
                    // NullPointerException at this switch, which the generic catch reports as -4.
                    switch (transTypeEnum) {
                        case CONSUME:
                            sunmiPrinterService.printTextWithFont("消费/SALE\n", "", font_size_large, innerResultCallbcak);
                            break;
                        case CONSUME_REVOKE:
                            sunmiPrinterService.printTextWithFont("撤销/REVOKE\n", "", font_size_large, innerResultCallbcak);
                            break;
                        case CONSUME_REFUND:
                            sunmiPrinterService.printTextWithFont("退货/REFUND\n", "", font_size_large, innerResultCallbcak);
                            break;
                        case PRELICENSING_DOING:
                            sunmiPrinterService.printTextWithFont("预授权/AUTH\n", "", font_size_large, innerResultCallbcak);
                            break;
                        case PRELICENSING_DONE:
                            sunmiPrinterService.printTextWithFont("预授权完成/AUTH\n", "", font_size_large, innerResultCallbcak);
                            break;
                        case PRELICENSING_REVOKE:
                            sunmiPrinterService.printTextWithFont("预授权撤销/PREAUTH VOID\n", "", font_size_large, innerResultCallbcak);
                            break;
                        case PRELICENSING_DONE_REVOKE:
                            sunmiPrinterService.printTextWithFont("预授权完成撤销/COMPLETE VOID\n", "", font_size_large, innerResultCallbcak);
                            break;
                        default:
                            break;
                    }
                    sunmiPrinterService.setAlignment(0, innerResultCallbcak);
                    sunmiPrinterService.printTextWithFont("卡  号:", "", font_size_small, innerResultCallbcak);
                    //预授权打印完整卡号
                    if (transTypeEnum == TransTypeEnum.PRELICENSING_DOING) {
                        sunmiPrinterService.printTextWithFont(consumeTransDetail.getCardNo() + "\n", "", font_size_small, innerResultCallbcak);
                    } else {
                        // Every card type other than PRELICENSING_DOING goes through
                        // formatCardNum, so numbers longer than ten characters are masked as six,
                        // four stars and four.
                        sunmiPrinterService.printTextWithFont(formatCardNum(consumeTransDetail.getCardNo()) + "\n", "", font_size_small, innerResultCallbcak);
                    }
                    sunmiPrinterService.setAlignment(0, innerResultCallbcak);
                    sunmiPrinterService.printTextWithFont("发卡行:", "", font_size_small, innerResultCallbcak);
                    sunmiPrinterService.printTextWithFont(consumeTransDetail.getBankName() + "\n", "", font_size_small, innerResultCallbcak);
                    sunmiPrinterService.setAlignment(0, innerResultCallbcak);
                    sunmiPrinterService.printTextWithFont("收单:", "", font_size_small, innerResultCallbcak);
                    sunmiPrinterService.printTextWithFont(consumeTransDetail.getAcquiringBank() + "\n", "", font_size_small, innerResultCallbcak);
                    sunmiPrinterService.setAlignment(0, innerResultCallbcak);
                    sunmiPrinterService.printTextWithFont("有效期:", "", font_size_small, innerResultCallbcak);
                    // An empty expiry prints as five spaces, so the label line keeps its shape.
                    sunmiPrinterService.printTextWithFont((StringUtil.isEmpty(consumeTransDetail.getExpDate()) ? "     " : consumeTransDetail.getExpDate()) + "\n", "", font_size_small, innerResultCallbcak);
                    sunmiPrinterService.setAlignment(0, innerResultCallbcak);
                    sunmiPrinterService.printTextWithFont("授权号:", "", font_size_small, innerResultCallbcak);
                    sunmiPrinterService.printTextWithFont(consumeTransDetail.getF61() + "\n", "", font_size_small, innerResultCallbcak);
                    sunmiPrinterService.setAlignment(0, innerResultCallbcak);
                    sunmiPrinterService.printTextWithFont("批次号:", "", font_size_small, innerResultCallbcak);
                    sunmiPrinterService.printTextWithFont(consumeTransDetail.getBatchNo() + "\n", "", font_size_small, innerResultCallbcak);
                    sunmiPrinterService.setAlignment(0, innerResultCallbcak);
                    sunmiPrinterService.printTextWithFont("凭证号:", "", font_size_small, innerResultCallbcak);
                    sunmiPrinterService.printTextWithFont(consumeTransDetail.getF11() + "\n", "", font_size_small, innerResultCallbcak);
                    sunmiPrinterService.setAlignment(0, innerResultCallbcak);
                    sunmiPrinterService.printTextWithFont("参考号:", "", font_size_small, innerResultCallbcak);
                    sunmiPrinterService.printTextWithFont(consumeTransDetail.getF38() + "\n", "", font_size_small, innerResultCallbcak);
                    sunmiPrinterService.setAlignment(0, innerResultCallbcak);
                    sunmiPrinterService.printTextWithFont("单号:", "", font_size_small, innerResultCallbcak);
                    sunmiPrinterService.printTextWithFont(consumeTransDetail.getTradeId() + "\n", "", font_size_small, innerResultCallbcak);
                    sunmiPrinterService.setAlignment(0, innerResultCallbcak);
                    sunmiPrinterService.printTextWithFont("日期/时间:", "", font_size_small, innerResultCallbcak);
                    sunmiPrinterService.printTextWithFont(consumeTransDetail.getTradeBeginTime() + "\n", "", font_size_small, innerResultCallbcak);
                    sunmiPrinterService.setAlignment(0, innerResultCallbcak);
                    sunmiPrinterService.printTextWithFont("金额AMOUNT:\n", "", font_size_small, innerResultCallbcak);
                    sunmiPrinterService.printTextWithFont("RMB " + consumeTransDetail.getAmount() + "\n", "", font_size_large, innerResultCallbcak);
                    // The signature section goes only on the merchant copy, and only for card
                    // types outside the five void, completion and refund types listed. CONSUME,
                    // PRELICENSING_DOING and types not covered by the switch therefore get it.
                    if (merchant && !(transTypeEnum == TransTypeEnum.PRELICENSING_REVOKE || transTypeEnum == TransTypeEnum.PRELICENSING_DONE || transTypeEnum == TransTypeEnum.CONSUME_REVOKE || transTypeEnum == TransTypeEnum.PRELICENSING_DONE_REVOKE || transTypeEnum == TransTypeEnum.CONSUME_REFUND )) {
                        sunmiPrinterService.setAlignment(0, innerResultCallbcak);
                        sunmiPrinterService.printTextWithFont(line + "\n", "", font_size_small, innerResultCallbcak);
                        sunmiPrinterService.setAlignment(0, innerResultCallbcak);
                        sunmiPrinterService.printTextWithFont("持卡人签名CARDHOLDER SIGNATURE:\n", "", font_size_small, innerResultCallbcak);
                        sunmiPrinterService.setAlignment(1, innerResultCallbcak);
                        /*读取签名图片*/
                        InputStream inputStream = new FileInputStream(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "testImageName.jpg"));
                        Bitmap sigBitmap = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                        sunmiPrinterService.printBitmap(sigBitmap, innerResultCallbcak);
                        bitmap.recycle();
                        sunmiPrinterService.setAlignment(0, innerResultCallbcak);
                        sunmiPrinterService.printTextWithFont("\n", "", font_size_small, innerResultCallbcak);
                        sunmiPrinterService.printTextWithFont(line + "\n", "", font_size_small, innerResultCallbcak);
                        sunmiPrinterService.printTextWithFont("本人确认以上交易，同意将其计入本人账户\n", "", 20, innerResultCallbcak);
                        sunmiPrinterService.printTextWithFont("I ACKNOWLEDGE SATISFACTORY RECEIPT OF " + "RELATIVE GOODS/SERVICES" + "\n", "", 20, innerResultCallbcak);
                    }
                    //消费、预授权及完成单笔交易打印订单凭证码
                    if ((transTypeEnum == TransTypeEnum.CONSUME || transTypeEnum == TransTypeEnum.PRELICENSING_DOING || transTypeEnum == TransTypeEnum.PRELICENSING_DONE) && !merchant) {
                        sunmiPrinterService.setAlignment(0, innerResultCallbcak);
                        sunmiPrinterService.printTextWithFont("订单凭证码:\n", "", font_size_small, innerResultCallbcak);
                        sunmiPrinterService.setAlignment(1, innerResultCallbcak);
                        // Customer copies of CONSUME, PRELICENSING_DOING and PRELICENSING_DONE get
                        // a QR code of the trade id, whereas the scan layout encodes the relative
                        // trade id.
                        sunmiPrinterService.printQRCode(consumeTransDetail.getTradeId(), 6, 2, innerResultCallbcak);
                    }
                    sunmiPrinterService.printTextWithFont(line + "\n", "", font_size_small, innerResultCallbcak);
                    //发票二维码：
                    if (!merchant && !StringUtil.isEmpty(consumeTransDetail.getInvoiceQrCode()) && (transTypeEnum == TransTypeEnum.CONSUME || transTypeEnum == TransTypeEnum.PRELICENSING_DONE)) {
                        // The card-layout invoice block has narrower conditions than the scan one.
                        // It needs the customer copy, a non-empty invoice code, and a type of
                        // CONSUME or PRELICENSING_DONE.
                        sunmiPrinterService.setAlignment(0, innerResultCallbcak);
                        sunmiPrinterService.printTextWithFont("如需发票，请使用手机微信扫一扫完成开票:\n", "", 20, innerResultCallbcak);
                        sunmiPrinterService.setAlignment(1, innerResultCallbcak);
                        sunmiPrinterService.printQRCode(consumeTransDetail.getInvoiceQrCode(), 4, 2, innerResultCallbcak);
                        sunmiPrinterService.setAlignment(0, innerResultCallbcak);
                        sunmiPrinterService.printTextWithFont("开票单号:", "", font_size_small, innerResultCallbcak);
                        sunmiPrinterService.printTextWithFont(consumeTransDetail.getInvoiceOrderID() + "\n", "", font_size_small, innerResultCallbcak);
                        sunmiPrinterService.setAlignment(0, innerResultCallbcak);
                        sunmiPrinterService.printTextWithFont("开票码有效期:", "", font_size_small, innerResultCallbcak);
                        sunmiPrinterService.printTextWithFont("7天\n", "", font_size_small, innerResultCallbcak);
                        sunmiPrinterService.printTextWithFont(line + "\n", "", font_size_small, innerResultCallbcak);
                        sunmiPrinterService.lineWrap(4, innerResultCallbcak);
                    }
                }
                // The remark section is shared by both layouts and is printed when
                // ParamConfig.remarksInfo is non-empty. The merchant copy prints remarksInfo and
                // the customer copy prints remarksInfo2, but the emptiness test uses remarksInfo
                // for both copies.
                if(!StringUtil.isEmpty(ParamConfig.remarksInfo)) {
                    sunmiPrinterService.setAlignment(0, innerResultCallbcak);
                    sunmiPrinterService.printTextWithFont("备注(REFERENCE):\n","",font_size_small, innerResultCallbcak);
                    if(merchant){
                        sunmiPrinterService.printTextWithFont(ParamConfig.remarksInfo+"\n","",font_size_small, innerResultCallbcak);
                    }else {
                        sunmiPrinterService.printTextWithFont(ParamConfig.remarksInfo2+"\n","",font_size_small, innerResultCallbcak);
                    }
                }
                sunmiPrinterService.setAlignment(1, innerResultCallbcak);
                // The closing image comes from assets like the header logo and is printed
                // centered. Five line feeds follow before the buffer is committed.
                InputStream fins = context.getAssets().open("pri_line.jpg"); //获取assets目录下的图片
                Bitmap bitmapline = BitmapFactory.decodeStream(fins);
                fins.close();
                sunmiPrinterService.printBitmap(bitmapline, innerResultCallbcak);
                sunmiPrinterService.lineWrap(5, innerResultCallbcak);
                // Commits the buffered receipt. Completion arrives through onPrintResult, which
                // the proxy turns into the single printSuccess or printFail call.
                sunmiPrinterService.exitPrinterBufferWithCallback(true, innerResultCallbcak);
            } else {
                // Reported on the caller's thread, so the listener is called before printConsume
                // returns, and the proxy then ignores any later report.
                onPrintResultListenerProxy.printFail(-1, "打印服务未连接");
            }
        } catch (RemoteException e) {
            // A failed remote call to the printer service lands here with code -4 and the
            // exception's message, which may be null.
            onPrintResultListenerProxy.printFail(-4, e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            // Any other exception, such as an unreadable asset or signature file or a null
            // pointer, is reported with the same -4 code. The listener therefore cannot tell the
            // two catch blocks apart by code.
            onPrintResultListenerProxy.printFail(-4, e.getMessage());
        }
    }
}
