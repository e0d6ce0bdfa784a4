/*
 * Builds a transaction receipt on the AidlPrinter service and reports the outcome through an
 * OnPrintResultListener. printConsume is the entry point. It checks the input and printer status,
 * then queues a header image. Next it queues either a card-payment layout or a scan-code payment
 * layout, optional remarks, a footer image and blank lines, and finally calls startPrinter. A
 * single Bundle of font, align, linefeed, height and width keys is mutated and reused for every
 * queued item, and the static SPInstance supplies stored merchant and terminal values. Every
 * result, whether an early failure or the printer's asynchronous finish or error, goes through a
 * proxy that forwards only the first callback.
 */
package com.elrazo.hk_saas_pos_standard_sdk.device.newland;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.text.TextUtils;

import com.elrazo.hk_saas_pos_standard_sdk.device.landi.OnPrintResultListener;
import com.elrazo.hk_saas_pos_standard_sdk.device.landi.PrinterImpl;
import com.elrazo.hk_saas_pos_standard_sdk.http.ParamConfig;
import com.elrazo.hk_saas_pos_standard_sdk.utils.SharedPreferencesHelper;
import com.elrazo.hk_saas_pos_standard_sdk.utils.StringUtil;
import com.elrazo.hk_saas_pos_standard_sdk.utils.TranDetail;
import com.elrazo.hk_saas_pos_standard_sdk.utils.TransTypeEnum;
import com.landicorp.android.eptapi.device.Printer;
import com.newland.aidl.printer.AidlPrinter;
import com.newland.aidl.printer.AidlPrinterListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 新大陆交易打印封装类
 */
public class NewlandTransPrintUtils {
    /**
     * Shared static helper that printConsume reassigns from its Context on every call. Both
     * receipt branches read merchant name, shop name, merchant number, PN and terminal SN from it,
     * so it must be set before any of those reads.
     */
    static  SharedPreferencesHelper SPInstance = null;

    /**
     * Masks a card number longer than 10 characters to its first 6 and last 4 characters joined by
     * four asterisks. For example, "6222021234567890" becomes "622202****7890". A value of 10 or
     * fewer characters, an empty string or null is returned unchanged.
     */
    public static String formatCardNum(String cardNo) {
        if (!TextUtils.isEmpty(cardNo) && cardNo.length() > 10) {
            String begin = cardNo.substring(0, 6);
            String finish = cardNo.substring(cardNo.length() - 4);
            cardNo = begin + "****" + finish;
        }
        return cardNo;
    }
    /**
     * Turns off auto truncation, selects 1x1 scale with 16x16 Hanzi and 24x12 ASCII glyphs on the
     * eptapi Printer, and prints a 32-dash rule. The title argument is not printed here.
     */
    private static void printTitle(Printer printer, String title)throws Exception{
        printer.setAutoTrunc(false);
        Printer.Format format = new Printer.Format();
        format.setHzScale(Printer.Format.HzScale.SC1x1);
        format.setHzSize(Printer.Format.HZ_DOT16x16);
        format.setAscScale(Printer.Format.AscScale.SC1x1);
        format.setAscSize(Printer.Format.AscSize.DOT24x12);
        printer.setFormat(format);
        printer.printText("--------------------------------\n");
    }
    /**
     * Prints a title between two 32-dash rules. One Format object is reconfigured and passed to
     * setFormat again before each piece of text.
     */
    private static void printTitle2(Printer printer, String title)throws Exception{
        printer.setAutoTrunc(false);
        Printer.Format format = new Printer.Format();
        format.setHzScale(Printer.Format.HzScale.SC1x1);
        format.setHzSize(Printer.Format.HZ_DOT16x16);
        format.setAscScale(Printer.Format.AscScale.SC1x1);
        format.setAscSize(Printer.Format.AscSize.DOT24x12);
        printer.setFormat(format);
        printer.printText("--------------------------------\n");

        // Switches ASCII glyphs to the smaller 16x8 size for the title only. The next block
        // restores 24x12 so that text printed afterwards uses the rule's size again.
        format.setHzScale(Printer.Format.HzScale.SC1x1);
        format.setHzSize(Printer.Format.HZ_DOT16x16);
        format.setAscScale(Printer.Format.AscScale.SC1x1);
        format.setAscSize(Printer.Format.AscSize.DOT16x8);
        printer.setFormat(format);
        printer.printText(title + "\n");

        format.setHzScale(Printer.Format.HzScale.SC1x1);
        format.setHzSize(Printer.Format.HZ_DOT16x16);
        format.setAscScale(Printer.Format.AscScale.SC1x1);
        format.setAscSize(Printer.Format.AscSize.DOT24x12);
        printer.setFormat(format);
        printer.printText("--------------------------------\n");
    }
    private static boolean login(OnPrintResultListener onPrintResultListener) {
        return true;
    }
    /**
     * Wraps a caller listener so that at most one result reaches it. The first printSuccess or
     * printFail is forwarded, and every later call of either kind is dropped. A null wrapped
     * listener makes both methods no-ops.
     */
    private static OnPrintResultListener getOnPrintResultListenerProxy(final OnPrintResultListener onPrintResultListener){
        return new OnPrintResultListener() {
            // One flag shared by both callbacks, so a failure reported early blocks a later
            // success from the printer, and the reverse.
            private boolean invoked = false;
            @Override
            public void printSuccess() {
                if(onPrintResultListener != null){
                    // Returns here on any second callback, for example when onError follows an
                    // earlier printFail for the same job.
                    if(invoked){
                        return;
                    }else{
                        onPrintResultListener.printSuccess();
                        // Set only after forwarding, so a null wrapped listener never marks the
                        // proxy as used.
                        invoked = true;
                    }

                }

            }

            @Override
            public void printFail(int code, String msg) {
                if(onPrintResultListener != null){
                    if(invoked){
                        return;
                    }else{
                        onPrintResultListener.printFail(code, msg);
                        invoked = true;
                    }

                }

            }
        };

    }


    /**
     * Maps a status code to a message. 0 gives an empty string, 240 gives the out-of-paper text,
     * and any other code gives the number followed by a space, so 5 becomes "5 ".
     */
    private static  String getPrinterErrorMsg(int status){
        switch(status){
            case 0:
                return "";
            case 240:
                return "缺少打印纸！";
            default :
                return status + " ";
        }
    }
    /**
     * Reads the printer status and returns true only for 0. For 1, 2 or 3 it reports the
     * out-of-paper, overheat or busy message through the listener it is given. For any other value
     * it reports the code as text, so 7 becomes "7". On every false return the caller must stop
     * without printing, because the failure has already been reported.
     */
    private static boolean checkPrinterStatus(AidlPrinter printer,OnPrintResultListener listener) throws RemoteException{
        int status = printer.getStatus();
        System.out.println("newland参数：printSettlementAll当前打印机状态" + status);
        switch (status) {
            case 0:
                return true;
            case 1:
                listener.printFail(status, "缺少打印纸！");
                return false;
            case 2:
                listener.printFail(status, "打印机超温！");
                return false;
            case 3:
                listener.printFail(status, "打印机忙！");
                return false;
            default:
                listener.printFail(status, status+"");
                return false;
        }
    }

    /**
     * Queues a complete receipt for one transaction and starts printing. merchant selects the
     * merchant copy or the customer copy, and transTypeEnum selects the card layout or the
     * scan-code layout plus the optional blocks within each. Success or failure is delivered
     * asynchronously through the proxy. Early failures use fixed codes: -2 for a null detail and
     * -4 for any exception. Printer status failures report the status itself.
     */
    public static void printConsume(TranDetail consumeTransDetail, TransTypeEnum transTypeEnum, boolean merchant, OnPrintResultListener onPrintResultListener, Context context) {

        // Reassigned on every call, so each receipt reads preferences through the Context passed
        // to this call.
        SPInstance =SharedPreferencesHelper.getInstance(context);
        // Every result below goes through this proxy, so a failure reported early and a later
        // printer callback cannot both reach the caller.
        final OnPrintResultListener onPrintResultListenerProxy = getOnPrintResultListenerProxy(onPrintResultListener);
        // 登录
        if (!login(onPrintResultListenerProxy)) {
            return;
        }
        // Checked before any printer access, so a null detail fails with -2 without touching the
        // printer or loading the header image.
        if (consumeTransDetail == null) {
            onPrintResultListenerProxy.printFail(-2, "可打印内容为空");
            return;
        }
        try {
            // Everything from here to startPrinter runs inside the try block. Failures from the
            // service, the assets or the signature file end in printFail with -4.
            AidlPrinter printer = DeviceService.getPrinter();
            if(!checkPrinterStatus(printer, onPrintResultListener)){
                return;
            }

            // This single Bundle carries every formatting key for the whole receipt. A key not
            // reset before an addText or addPicture keeps its last value, including height and
            // width left over from images and QR codes.
            Bundle fontBundle = new Bundle();

            // Header image loaded from the app's assets. It is queued centred and sized by the
            // height 55 and width 300 entries before any text.
            InputStream is = context.getAssets().open("pri_tou.jpg");
            Bitmap bmp = BitmapFactory.decodeStream(is);
            is.close();
            fontBundle.putString("align", "center"); // 对齐方式：left、center、right
            fontBundle.putInt("height", 55);
            fontBundle.putInt("width", 300);
            printer.addPicture(fontBundle, bmp);

            // The card layout applies unless the type is one of the twelve WeChat, Alipay or
            // UnionPay scan-code consume, refund and auth variants listed here. Those twelve print
            // the scan-code layout in the else branch instead.
            if(transTypeEnum  != TransTypeEnum.WECHAT_CONSUME && transTypeEnum  != TransTypeEnum.WECHAT_REFUND
                    &&transTypeEnum  != TransTypeEnum.ALIPAY_CONSUME &&transTypeEnum  != TransTypeEnum.ALIPAY_REFUND
                    &&transTypeEnum  != TransTypeEnum.UnionPAY_CONSUME &&transTypeEnum  != TransTypeEnum.UnionPAY_REFUND
                    &&transTypeEnum != TransTypeEnum.WECHAT_CONSUME_AUTH
                    &&transTypeEnum != TransTypeEnum.ALIPAY_CONSUME_AUTH
                    &&transTypeEnum != TransTypeEnum.WECHAT_CONSUME_AUTHVOID
                    &&transTypeEnum != TransTypeEnum.ALIPAY_CONSUME_AUTHVOID
                    &&transTypeEnum != TransTypeEnum.WECHAT_CONSUME_AUTHCOMPLATE
                    &&transTypeEnum != TransTypeEnum.ALIPAY_CONSUME_AUTHCOMPLETE){
                // Card-payment receipt. The "line" entry brackets the copy label and each major
                // section.
                fontBundle.putString("font", "small");
                fontBundle.putString("align", "left");
                fontBundle.putBoolean("linefeed", true);
                printer.addText(fontBundle, "line");
                // The copy label is the only difference at the top between the merchant copy and
                // the customer copy.
                if (merchant) {
                    fontBundle.putString("font", "small");
                    fontBundle.putString("align", "left");
                    fontBundle.putBoolean("linefeed", true);
                    printer.addText(fontBundle, "商户存根 MERCHANT COPY");
                } else {
                    fontBundle.putString("font", "small");
                    fontBundle.putString("align", "left");
                    fontBundle.putBoolean("linefeed", true);
                    printer.addText(fontBundle, "持卡人存根 CUSTOMER COPY");
                }
                printer.addText(fontBundle, "line");
                // The stored flag chooses between the merchant name and the shop name. An empty or
                // missing shop name prints an empty string, so the value line still ends with its
                // linefeed.
                if (SPInstance.get("isvisimerchname", false)) {
                    fontBundle.putString("font", "normal");
                    fontBundle.putString("align", "left");
                    // Each field prints as a pair: a left-aligned label with linefeed false, then
                    // a right-aligned value with linefeed true, so both share one printed line.
                    fontBundle.putBoolean("linefeed", false);
                    printer.addText(fontBundle, "商户名称:");

                    fontBundle.putString("font", "normal");
                    fontBundle.putString("align", "right");
                    fontBundle.putBoolean("linefeed", true);
                    printer.addText(fontBundle, SPInstance.get("MERCH_NAME", ""));
                } else {
                    fontBundle.putString("font", "normal");
                    fontBundle.putString("align", "left");
                    fontBundle.putBoolean("linefeed", false);
                    printer.addText(fontBundle, "门店名称:");

                    fontBundle.putString("font", "normal");
                    fontBundle.putString("align", "right");
                    fontBundle.putBoolean("linefeed", true);
                    printer.addText(fontBundle, StringUtil.isEmpty(SPInstance.get("SHOP_NAME", "")) ? "" : SPInstance.get("SHOP_NAME", ""));
                }

                fontBundle.putString("font", "normal");
                fontBundle.putString("align", "left");
                fontBundle.putBoolean("linefeed", false);
                printer.addText(fontBundle, "码钱商编:");

                fontBundle.putString("font", "normal");
                fontBundle.putString("align", "right");
                fontBundle.putBoolean("linefeed", true);
                printer.addText(fontBundle, SPInstance.get("MERCH_NO", ""));

                fontBundle.putString("font", "normal");
                fontBundle.putString("align", "left");
                fontBundle.putBoolean("linefeed", false);
                printer.addText(fontBundle, "银联商编:");

                fontBundle.putString("font", "normal");
                fontBundle.putString("align", "right");
                fontBundle.putBoolean("linefeed", true);
                // This merchant number comes from the transaction detail, while the one above
                // comes from stored preferences.
                printer.addText(fontBundle, consumeTransDetail.getUnionPayCode());

                fontBundle.putString("font", "normal");
                fontBundle.putString("align", "left");
                fontBundle.putBoolean("linefeed", false);
                printer.addText(fontBundle, "终端编号:");

                fontBundle.putString("font", "normal");
                fontBundle.putString("align", "right");
                fontBundle.putBoolean("linefeed", true);
                printer.addText(fontBundle, SPInstance.get("PN", ""));

                fontBundle.putString("font", "normal");
                fontBundle.putString("align", "left");
                fontBundle.putBoolean("linefeed", false);
                printer.addText(fontBundle, "终端SN号:");

                fontBundle.putString("font", "normal");
                fontBundle.putString("align", "right");
                fontBundle.putBoolean("linefeed", true);
                printer.addText(fontBundle, SPInstance.get("TERMINAL_SN", ""));


                printer.addText(fontBundle, "line");

                fontBundle.putString("font", "normal");
                fontBundle.putString("align", "left");
                fontBundle.putBoolean("linefeed", true);
                printer.addText(fontBundle, "交易类型 TRANS TYPE:");

                // The transaction type value is printed in the large font. The font is reset to
                // normal before the next label.
                fontBundle.putString("font", "large");
                fontBundle.putString("align", "right");
                fontBundle.putBoolean("linefeed", true);
                // Only seven card types have a label here. Any other type that reaches the card
                // layout leaves the large-font type line without a value.
                switch (transTypeEnum){
                    case CONSUME:
                        printer.addText(fontBundle, "消费/SALE");
                        break;
                    case CONSUME_REVOKE:
                        printer.addText(fontBundle, "撤销/REVOKE");
                        break;
                    case CONSUME_REFUND:
                        printer.addText(fontBundle, "退货/REFUND");
                        break;
                    case PRELICENSING_DOING:
                        printer.addText(fontBundle, "预授权/AUTH");
                        break;
                    case PRELICENSING_DONE:
                        printer.addText(fontBundle, "预授权完成/AUTH COMPLETE");
                        break;
                    case PRELICENSING_REVOKE:
                        printer.addText(fontBundle, "预授权撤销/PREAUTH VOID");
                        break;
                    case PRELICENSING_DONE_REVOKE:
                        printer.addText(fontBundle, "预授权完成撤销/COMPLETE VOID");
                        break;
                }

                fontBundle.putString("font", "normal");
                fontBundle.putString("align", "left");
                fontBundle.putBoolean("linefeed", false);
                printer.addText(fontBundle, "卡  号:");

                // A PRELICENSING_DOING receipt shows the full card number. All other card types go
                // through formatCardNum, so a 16-digit number keeps only its first 6 and last 4
                // digits.
                if(transTypeEnum == TransTypeEnum.PRELICENSING_DOING){
                    fontBundle.putString("font", "normal");
                    fontBundle.putString("align", "right");
                    fontBundle.putBoolean("linefeed", true);
                    printer.addText(fontBundle, consumeTransDetail.getCardNo());
                }else{
                    fontBundle.putString("font", "normal");
                    fontBundle.putString("align", "right");
                    fontBundle.putBoolean("linefeed", true);
                    printer.addText(fontBundle, formatCardNum(consumeTransDetail.getCardNo()));
                }

                fontBundle.putString("font", "normal");
                fontBundle.putString("align", "left");
                fontBundle.putBoolean("linefeed", false);
                printer.addText(fontBundle, "发卡行:");

                fontBundle.putString("font", "normal");
                fontBundle.putString("align", "right");
                fontBundle.putBoolean("linefeed", true);
                printer.addText(fontBundle, consumeTransDetail.getBankName());

                fontBundle.putString("font", "normal");
                fontBundle.putString("align", "left");
                fontBundle.putBoolean("linefeed", false);
                printer.addText(fontBundle, "收单:");
                fontBundle.putString("font", "normal");
                fontBundle.putString("align", "right");
                fontBundle.putBoolean("linefeed", true);
                printer.addText(fontBundle, consumeTransDetail.getAcquiringBank());

                fontBundle.putString("font", "normal");
                fontBundle.putString("align", "left");
                fontBundle.putBoolean("linefeed", false);
                printer.addText(fontBundle, "有效期:");
                fontBundle.putString("font", "normal");
                fontBundle.putString("align", "right");
                fontBundle.putBoolean("linefeed", true);
                // An empty expiry date is replaced by five spaces so that the 授权号 label and the
                // getF61 value still follow on the same line.
                printer.addText(fontBundle, (StringUtil.isEmpty(consumeTransDetail.getExpDate()) ? "     " : consumeTransDetail.getExpDate()) + " 授权号:" + consumeTransDetail.getF61());

                fontBundle.putString("font", "normal");
                fontBundle.putString("align", "left");
                fontBundle.putBoolean("linefeed", false);
                printer.addText(fontBundle, "批次号:");
                fontBundle.putString("font", "normal");
                fontBundle.putString("align", "right");
                fontBundle.putBoolean("linefeed", true);
                printer.addText(fontBundle, consumeTransDetail.getBatchNo());

                fontBundle.putString("font", "normal");
                fontBundle.putString("align", "left");
                fontBundle.putBoolean("linefeed", false);
                printer.addText(fontBundle, "凭证号:");
                fontBundle.putString("font", "normal");
                fontBundle.putString("align", "right");
                fontBundle.putBoolean("linefeed", true);
                printer.addText(fontBundle, consumeTransDetail.getF11());

                fontBundle.putString("font", "normal");
                fontBundle.putString("align", "left");
                fontBundle.putBoolean("linefeed", false);
                printer.addText(fontBundle, "参考号:");

                fontBundle.putString("font", "normal");
                fontBundle.putString("align", "right");
                fontBundle.putBoolean("linefeed", true);
                // An empty getF38 value prints an empty string instead of being skipped, so the
                // linefeed still ends the line started by the 参考号 label.
                if(StringUtil.isEmpty(consumeTransDetail.getF38())){
                    printer.addText(fontBundle, "");
                }else {
                    printer.addText(fontBundle, consumeTransDetail.getF38());
                }

                fontBundle.putString("font", "normal");
                fontBundle.putString("align", "left");
                fontBundle.putBoolean("linefeed", false);
                printer.addText(fontBundle, "单号:");
                fontBundle.putString("font", "normal");
                fontBundle.putString("align", "right");
                fontBundle.putBoolean("linefeed", true);
                printer.addText(fontBundle, consumeTransDetail.getTradeId());

                fontBundle.putString("font", "normal");
                fontBundle.putString("align", "left");
                fontBundle.putBoolean("linefeed", false);
                printer.addText(fontBundle, "日期/时间:");
                fontBundle.putString("font", "normal");
                fontBundle.putString("align", "right");
                fontBundle.putBoolean("linefeed", true);
                printer.addText(fontBundle, consumeTransDetail.getTradeBeginTime());

                fontBundle.putString("font", "normal");
                fontBundle.putString("align", "left");
                fontBundle.putBoolean("linefeed", false);
                printer.addText(fontBundle, "金额AMOUNT:");
                fontBundle.putString("font", "large");
                fontBundle.putString("align", "right");
                fontBundle.putBoolean("linefeed", true);
                // The amount is printed as given by getAmount with an "RMB " prefix. No formatting
                // or rounding happens here.
                printer.addText(fontBundle, "RMB "+consumeTransDetail.getAmount());




                // The signature block is printed only on the merchant copy. It is left out for
                // consume revoke, refund, preauth revoke, preauth complete and complete-revoke, so
                // among the labelled types only CONSUME and PRELICENSING_DOING get it.
                if(transTypeEnum != TransTypeEnum.PRELICENSING_REVOKE
                        &&transTypeEnum != TransTypeEnum.PRELICENSING_DONE
                        &&transTypeEnum != TransTypeEnum.CONSUME_REVOKE
                        &&transTypeEnum != TransTypeEnum.PRELICENSING_DONE_REVOKE
                        &&transTypeEnum != TransTypeEnum.CONSUME_REFUND
                        && merchant){
                    //持卡人签名
                    fontBundle.putString("font", "normal");
                    fontBundle.putBoolean("linefeed", true);
                    printer.addText(fontBundle, "line");


                    fontBundle.putString("font", "normal");
                    fontBundle.putString("align", "left");
                    fontBundle.putBoolean("linefeed", false);
                    printer.addText(fontBundle, "持卡人签名CARDHOLDER SIGNATURE:");
                    // The label is added with linefeed false, so this explicit newline moves the
                    // signature image below it.
                    printer.addText(fontBundle, "\n");

                    // The picture reuses the header's centre alignment and its 55 by 300 size
                    // entries.
                    fontBundle.putString("align", "center"); // 对齐方式：left、center、right
                    fontBundle.putInt("height", 55);
                    fontBundle.putInt("width", 300);
                    // The signature image is read from a fixed file name at the external storage
                    // root. If the file is absent, the stream throws and the outer catch reports
                    // -4.
                    InputStream input1 = new FileInputStream(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "testImageName.jpg"));
                    Bitmap bitmap = BitmapFactory.decodeStream(input1);
                    input1.close();

                    // Bitmaps wider than MAX_WIDTH are scaled with PrinterImpl.scaleBitmap. If
                    // scaling yields null, the method returns before startPrinter is reached.
                    int MAX_WIDTH = 384;
                    if (bitmap.getWidth() > MAX_WIDTH) {
                        bitmap = PrinterImpl.scaleBitmap(bitmap, 0, 250, 100);
                        if (null == bitmap) {
                            return;
                        }
                    }
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    // Queues the decoded or scaled bitmap itself. The compressed PNG written to
                    // baos is not passed to the printer.
                    printer.addPicture(fontBundle, bitmap);
                    baos.close();
                    bmp.recycle();


                    fontBundle.putString("font", "normal");
                    fontBundle.putString("align", "left");
                    fontBundle.putBoolean("linefeed", true);
                    printer.addText(fontBundle, "line");
                    printer.addText(fontBundle, "\n");

                    fontBundle.putString("font", "small");
                    fontBundle.putString("align", "left");
                    fontBundle.putBoolean("linefeed", true);
                    // The Chinese and English acknowledgement lines are printed only under the
                    // signature area, so they share its merchant-copy and type conditions.
                    printer.addText(fontBundle, "本人确认以上交易，同意将其计入本人账户");

                    fontBundle.putString("font", "small");
                    fontBundle.putString("align", "left");
                    fontBundle.putBoolean("linefeed", true);

                    printer.addText(fontBundle, "I ACKNOWLEDGE SATISFACTORY RECEIPT OF RELATIVE GOODS/SERVICES");
                }


                // The order QR code is printed only on the customer copy, for CONSUME,
                // PRELICENSING_DOING and PRELICENSING_DONE. It encodes getTradeId, the same value
                // printed after the 单号 label.
                if((transTypeEnum == TransTypeEnum.CONSUME || transTypeEnum == TransTypeEnum.PRELICENSING_DOING ||transTypeEnum == TransTypeEnum.PRELICENSING_DONE) && !merchant){

                    fontBundle.putString("font", "normal");
                    fontBundle.putString("align", "left");
                    fontBundle.putBoolean("linefeed", true);
                    printer.addText(fontBundle, "订单凭证码:");

                    fontBundle.putString("align", "center");// 对齐方式：left、center、right
                    // Replaces the 55 by 300 picture size still in the Bundle, so the QR code is
                    // queued at 100 by 200.
                    fontBundle.putInt("height", 100);
                    fontBundle.putInt("width", 200);
                    printer.addQrCode(fontBundle, consumeTransDetail.getTradeId());
                }

                printer.addText(fontBundle, "line");

                // The invoice block in the card layout needs the customer copy, a non-empty
                // invoice QR string, and a type of either CONSUME or PRELICENSING_DONE.
                if(!merchant && !StringUtil.isEmpty(consumeTransDetail.getInvoiceQrCode())&& (transTypeEnum == TransTypeEnum.CONSUME || transTypeEnum == TransTypeEnum.PRELICENSING_DONE)){

                    fontBundle.putString("font", "small");
                    fontBundle.putString("align", "left");
                    fontBundle.putBoolean("linefeed", true);
                    printer.addText(fontBundle, "如需发票，请使用手机微信扫一扫完成开票:");
                    fontBundle.putString("align", "center");// 对齐方式：left、center、right
                    fontBundle.putInt("height", 100);
                    fontBundle.putInt("width", 200);
                    printer.addQrCode(fontBundle, consumeTransDetail.getInvoiceQrCode());

                    fontBundle.putString("font", "normal");
                    fontBundle.putString("align", "left");
                    fontBundle.putBoolean("linefeed", true);
                    printer.addText(fontBundle, "开票单号:");

                    fontBundle.putString("font", "normal");
                    fontBundle.putString("align", "right");
                    fontBundle.putBoolean("linefeed", true);
                    printer.addText(fontBundle, consumeTransDetail.getInvoiceOrderID());

                    printer.addText(fontBundle, "\n");

                    fontBundle.putString("font", "normal");
                    fontBundle.putString("align", "left");
                    fontBundle.putBoolean("linefeed", false);
                    printer.addText(fontBundle, "开票码有效期:");
                    fontBundle.putString("font", "normal");
                    fontBundle.putString("align", "right");
                    fontBundle.putBoolean("linefeed", true);
                    // The 7-day validity text is a fixed literal and is not taken from the
                    // transaction detail.
                    printer.addText(fontBundle, "7天");


                    printer.addText(fontBundle, "line");
                }

            }else {
                // 扫码支付类交易
                fontBundle.putString("font", "small");
                // Scan-code receipt for the WeChat, Alipay and UnionPay types excluded from the
                // card layout. It has the same header fields as the card layout except the
                // UnionPay merchant number, and it has no card details.
                fontBundle.putString("align", "left");
                fontBundle.putBoolean("linefeed", true);
                printer.addText(fontBundle, "line");

                if (merchant) {
                    fontBundle.putString("font", "small");
                    fontBundle.putString("align", "left");
                    fontBundle.putBoolean("linefeed", true);
                    printer.addText(fontBundle, "商户存根 MERCHANT COPY");
                } else {
                    fontBundle.putString("font", "small");
                    fontBundle.putString("align", "left");
                    fontBundle.putBoolean("linefeed", true);
                    // The customer label here differs from the card layout's wording, so the two
                    // branches cannot be merged without changing the printed text.
                    printer.addText(fontBundle, "用户存根 CUSTOME COPY");
                }
                printer.addText(fontBundle, "line");
                if (SPInstance.get("isvisimerchname", false)) {
                    fontBundle.putString("font", "normal");
                    fontBundle.putString("align", "left");
                    fontBundle.putBoolean("linefeed", false);
                    printer.addText(fontBundle, "商户名称:");

                    fontBundle.putString("font", "normal");
                    fontBundle.putString("align", "right");
                    fontBundle.putBoolean("linefeed", true);
                    printer.addText(fontBundle, SPInstance.get("MERCH_NAME", ""));
                } else {
                    fontBundle.putString("font", "normal");
                    fontBundle.putString("align", "left");
                    fontBundle.putBoolean("linefeed", false);
                    printer.addText(fontBundle, "门店名称:");

                    fontBundle.putString("font", "normal");
                    fontBundle.putString("align", "right");
                    fontBundle.putBoolean("linefeed", true);
                    printer.addText(fontBundle, StringUtil.isEmpty(SPInstance.get("SHOP_NAME", "")) ? "" : SPInstance.get("SHOP_NAME", ""));
                }

                fontBundle.putString("font", "normal");
                fontBundle.putString("align", "left");
                fontBundle.putBoolean("linefeed", false);
                printer.addText(fontBundle, "码钱商编:");

                fontBundle.putString("font", "normal");
                fontBundle.putString("align", "right");
                fontBundle.putBoolean("linefeed", true);
                printer.addText(fontBundle, SPInstance.get("MERCH_NO", ""));

                fontBundle.putString("font", "normal");
                fontBundle.putString("align", "left");
                fontBundle.putBoolean("linefeed", false);
                printer.addText(fontBundle, "终端编号:");

                fontBundle.putString("font", "normal");
                fontBundle.putString("align", "right");
                fontBundle.putBoolean("linefeed", true);
                printer.addText(fontBundle, SPInstance.get("PN", ""));

                fontBundle.putString("font", "normal");
                fontBundle.putString("align", "left");
                fontBundle.putBoolean("linefeed", false);
                printer.addText(fontBundle, "终端SN号:");

                fontBundle.putString("font", "normal");
                fontBundle.putString("align", "right");
                fontBundle.putBoolean("linefeed", true);
                printer.addText(fontBundle, SPInstance.get("TERMINAL_SN", ""));


                printer.addText(fontBundle, "line");

                fontBundle.putString("font", "normal");
                fontBundle.putString("align", "left");
                fontBundle.putBoolean("linefeed", true);
                printer.addText(fontBundle, "交易类型 TRANS TYPE:");

                fontBundle.putString("font", "large");
                fontBundle.putString("align", "right");
                fontBundle.putBoolean("linefeed", true);
                // The type line is built from the enum rather than a switch. A name containing 银联
                // prints the fixed cloud quick-pay consume text for UnionPAY_CONSUME and the
                // refund text for any other UnionPay type.
                String  transacationtype = "";
                if(transTypeEnum.getTransName().contains("银联")){
                    if(transTypeEnum == TransTypeEnum.UnionPAY_CONSUME){
                        transacationtype = "云闪付消费";
                    }else{
                        transacationtype = "云闪付退款";
                    }

                }else{
                    // A trade type containing "WX" has every "WX" replaced by "WECHAT" before
                    // being joined to the name. A trade type such as "WXPAY" would print as the
                    // name followed by "/WECHATPAY". Other trade types are appended as they are.
                    if (transTypeEnum.getTradeType().contains("WX")){
                        String WX = transTypeEnum.getTradeType().replaceAll("WX","WECHAT");
                        transacationtype = transTypeEnum.getTransName()+"/"+WX;
                    }else {
                        transacationtype = transTypeEnum.getTransName()+"/"+transTypeEnum.getTradeType();
                    }
                }

                printer.addText(fontBundle, transacationtype);

                fontBundle.putString("font", "normal");
                fontBundle.putString("align", "left");
                fontBundle.putBoolean("linefeed", false);
                printer.addText(fontBundle, "收单机构:");
                fontBundle.putString("font", "normal");
                fontBundle.putString("align", "right");
                fontBundle.putBoolean("linefeed", true);
                // The acquirer value is a fixed string literal and does not come from the
                // transaction detail or from preferences.
                printer.addText(fontBundle, "示例收单机构");

                // The voucher-number label is chosen from the trade type text. "WX" gives the
                // WeChat label, "ALI" gives the Alipay label, and anything else falls through to
                // the cloud quick-pay label.
                if (transTypeEnum.getTradeType().contains("WX")) {
                    fontBundle.putString("font", "normal");
                    fontBundle.putString("align", "left");
                    fontBundle.putBoolean("linefeed", true);
                    printer.addText(fontBundle, "微信凭证单号:");

                } else if (transTypeEnum.getTradeType().contains("ALI")) {
                    fontBundle.putString("font", "normal");
                    fontBundle.putString("align", "left");
                    fontBundle.putBoolean("linefeed", true);
                    printer.addText(fontBundle, "支付宝凭证单号:");
                }else{
                    fontBundle.putString("font", "normal");
                    fontBundle.putString("align", "left");
                    fontBundle.putBoolean("linefeed", true);
                    printer.addText(fontBundle, "云闪付凭证单号:");
                }


                fontBundle.putString("font", "normal");
                fontBundle.putString("align", "right");
                fontBundle.putBoolean("linefeed", true);
                // The value printed under any of the three voucher labels is always
                // getRelativeTradeId.
                printer.addText(fontBundle, consumeTransDetail.getRelativeTradeId());

                fontBundle.putString("font", "normal");
                fontBundle.putString("align", "left");
                fontBundle.putBoolean("linefeed", false);
                printer.addText(fontBundle, "单号:");
                fontBundle.putString("font", "normal");
                fontBundle.putString("align", "right");
                fontBundle.putBoolean("linefeed", true);
                printer.addText(fontBundle, consumeTransDetail.getTradeId());

                fontBundle.putString("font", "normal");
                fontBundle.putString("align", "left");
                fontBundle.putBoolean("linefeed", false);
                printer.addText(fontBundle, "日期/时间:");
                fontBundle.putString("font", "normal");
                fontBundle.putString("align", "right");
                fontBundle.putBoolean("linefeed", true);
                printer.addText(fontBundle, consumeTransDetail.getTradeBeginTime());

                fontBundle.putString("font", "normal");
                fontBundle.putString("align", "left");
                fontBundle.putBoolean("linefeed", true);
                // Unlike the card layout, the amount label here is printed with linefeed true, so
                // the amount appears on the following line.
                printer.addText(fontBundle, "金额AMOUNT:");
                fontBundle.putString("font", "large");
                fontBundle.putString("align", "right");
                fontBundle.putBoolean("linefeed", true);
                printer.addText(fontBundle, "RMB "+consumeTransDetail.getAmount());



                printer.addText(fontBundle, "line");

                // The order QR code in this branch is printed only on the customer copy of the
                // five consume and consume-auth types. It encodes getRelativeTradeId, not
                // getTradeId as in the card layout.
                if((transTypeEnum == TransTypeEnum.WECHAT_CONSUME
                        || transTypeEnum == TransTypeEnum.UnionPAY_CONSUME
                        || transTypeEnum == TransTypeEnum.ALIPAY_CONSUME
                        || transTypeEnum == TransTypeEnum.WECHAT_CONSUME_AUTH
                        || transTypeEnum == TransTypeEnum.ALIPAY_CONSUME_AUTH) && !merchant){
                    fontBundle.putString("font", "normal");
                    fontBundle.putString("align", "left");
                    fontBundle.putBoolean("linefeed", true);
                    printer.addText(fontBundle, "订单凭证码:");
                    printer.addText(fontBundle, "line");
                    fontBundle.putString("align", "center");// 对齐方式：left、center、right
                    fontBundle.putInt("height", 100);
                    fontBundle.putInt("width", 200);
                    printer.addQrCode(fontBundle, consumeTransDetail.getRelativeTradeId());
                }


                // In the scan-code layout the invoice block depends only on the customer copy and
                // a non-empty invoice QR string, with no check on the transaction type.
                if(!merchant && !StringUtil.isEmpty(consumeTransDetail.getInvoiceQrCode())){
                    fontBundle.putString("font", "small");
                    fontBundle.putString("align", "left");
                    fontBundle.putBoolean("linefeed", true);
                    printer.addText(fontBundle, "如需发票，请使用手机微信扫一扫完成开票:");
                    fontBundle.putString("align", "center");// 对齐方式：left、center、right
                    fontBundle.putInt("height", 100);
                    fontBundle.putInt("width", 200);
                    printer.addQrCode(fontBundle, consumeTransDetail.getInvoiceQrCode());

                    fontBundle.putString("font", "normal");
                    fontBundle.putString("align", "left");
                    fontBundle.putBoolean("linefeed", false);
                    printer.addText(fontBundle, "开票单号:");

                    fontBundle.putString("font", "normal");
                    fontBundle.putString("align", "right");
                    fontBundle.putBoolean("linefeed", true);
                    printer.addText(fontBundle, consumeTransDetail.getInvoiceOrderID());

                    printer.addText(fontBundle, "\n");

                    fontBundle.putString("font", "normal");
                    fontBundle.putString("align", "left");
                    fontBundle.putBoolean("linefeed", false);
                    printer.addText(fontBundle, "开票码有效期:");
                    fontBundle.putString("font", "normal");
                    fontBundle.putString("align", "right");
                    fontBundle.putBoolean("linefeed", true);
                    printer.addText(fontBundle, "7天");


                    printer.addText(fontBundle, "line");
                    printer.addText(fontBundle, "\n");
                    // Three extra newlines follow the invoice block only in this branch. The
                    // footer below adds five more for every receipt.
                    printer.addText(fontBundle, "\n");
                    printer.addText(fontBundle, "\n");
                }


            }
            // Remarks are printed after either layout only when ParamConfig.remarksInfo is
            // non-empty. The merchant copy prints remarksInfo, and the customer copy prints
            // remarksInfo2 under the same check.
            if(!StringUtil.isEmpty(ParamConfig.remarksInfo)){
                // No linefeed key is set here, so these lines use whatever linefeed value the last
                // branch left in the Bundle.
                fontBundle.putString("font", "normal");
                fontBundle.putString("align", "left");
                printer.addText(fontBundle, "备注(REFERENCE):");
                if (merchant) {
                    fontBundle.putString("font", "small");
                    fontBundle.putString("align", "left");
                    printer.addText(fontBundle, ParamConfig.remarksInfo);
                    printer.addText(fontBundle, "line");
                } else {
                    fontBundle.putString("font", "small");
                    fontBundle.putString("align", "left");
                    printer.addText(fontBundle, ParamConfig.remarksInfo2);
                }
            }


            // Footer image from the assets, queued centred at 10 by 300. The size entries
            // overwrite any QR code or picture size still in the Bundle.
            InputStream is2 = context.getAssets().open("pri_line.jpg");
            Bitmap bmp2 = BitmapFactory.decodeStream(is2);
            is2.close();
            fontBundle.putString("align", "center"); // 对齐方式：left、center、right
            fontBundle.putInt("height", 10);
            fontBundle.putInt("width", 300);
            printer.addPicture(fontBundle, bmp2);

            // Five trailing newlines are queued after the footer image. Nothing added above
            // reaches paper until startPrinter runs.
            printer.addText(fontBundle, "\n");
            printer.addText(fontBundle, "\n");
            printer.addText(fontBundle, "\n");
            printer.addText(fontBundle, "\n");
            printer.addText(fontBundle, "\n");
            // startPrinter prints everything queued on this printer since the header image. It
            // reports back asynchronously, so printConsume returns before the result is known.
            printer.startPrinter( new AidlPrinterListener.Stub(){

                @Override
                public void onFinish() throws RemoteException {
                    System.out.println("newland参数：打印成功");
                    // Forwarded through the proxy, so it reaches the caller only if no earlier
                    // result was already reported.
                    onPrintResultListenerProxy.printSuccess();
                }

                @Override
                public void onError(final int error, final String message) throws RemoteException {

                    System.out.println("newland参数：打印失败：" + error + "信息：" + message);
                    // Passes the printer's own error code and message through unchanged, unlike
                    // the fixed codes used for failures before printing starts.
                    onPrintResultListenerProxy.printFail(error, message);
                }
            } );
        } catch (RemoteException e) {
            // A RemoteException from any AIDL call, including getStatus, addText or startPrinter,
            // is reported with code -4 and its message.
            onPrintResultListenerProxy.printFail(-4, e.getMessage());
            e.printStackTrace();
        }catch(Exception e){
            // Any other exception, such as an IOException from opening an asset or the signature
            // file, is reported with the same -4 code. Callers therefore cannot tell it apart from
            // a RemoteException by code.
            onPrintResultListenerProxy.printFail(-4, e.getMessage());
        }

    }


}
