/*
 * Prints a payment receipt on a Landi terminal's built-in printer and reports the outcome to an
 * OnPrintResultListener. printConsume is the entry point: it loads the shared preferences, wraps
 * the caller's listener so only one result gets through, makes sure the device service is logged
 * in, and starts a Printer.Progress job. Inside doPrint the receipt takes one of two layouts. One
 * is for wallet and QR-code payments (WeChat, Alipay and UnionPay QR types), the other for
 * bank-card transactions. Both layouts share the header image, title helpers, status checks and
 * footer. Merchant settings come from the static SPInstance, which printConsume assigns before the
 * job starts and doPrint reads later.
 */
package com.elrazo.hk_saas_pos_standard_sdk.device.landi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.elrazo.hk_saas_pos_standard_sdk.entity.ConsumeData;
import com.elrazo.hk_saas_pos_standard_sdk.utils.SharedPreferencesHelper;
import com.elrazo.hk_saas_pos_standard_sdk.utils.StringUtil;
import com.elrazo.hk_saas_pos_standard_sdk.utils.TranDetail;
import com.elrazo.hk_saas_pos_standard_sdk.utils.TransTypeEnum;
import com.landicorp.android.eptapi.DeviceService;
import com.landicorp.android.eptapi.device.Beeper;
import com.landicorp.android.eptapi.device.Printer;
import com.landicorp.android.eptapi.device.Printer.Alignment;
import com.landicorp.android.eptapi.device.Printer.Format;
import com.landicorp.android.eptapi.device.Printer.Format.AscScale;
import com.landicorp.android.eptapi.device.Printer.Format.AscSize;
import com.landicorp.android.eptapi.device.Printer.Format.HzScale;
import com.landicorp.android.eptapi.device.Printer.Progress;
import com.landicorp.android.eptapi.exception.ReloginException;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.exception.ServiceOccupiedException;
import com.landicorp.android.eptapi.exception.UnsupportMultiProcess;
import com.landicorp.android.eptapi.utils.ImageTransformer;
import com.landicorp.android.eptapi.utils.QrCode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LandiTransPrintUtils {
    /**
     * Shared preferences instance, reassigned on each printConsume call and read from inside the
     * print job for the merchant name, shop name, merchant number, terminal number and serial
     * number.
     */
    static SharedPreferencesHelper SPInstance;

    /**
     * Masks a card number longer than 10 characters as its first 6 digits, four asterisks and its
     * last 4 digits. For example, "6222021234567890123" becomes "622202****0123", and an 11-digit
     * "12345678901" becomes "123456****8901". Null, empty and shorter values are returned
     * unchanged.
     */
    public static String formatCardNum(String cardNum) {
        if (!TextUtils.isEmpty(cardNum)) {
            if (cardNum.length() > 10) {
                String beginCard = cardNum.substring(0, 6);
                String endCard = cardNum.substring(cardNum.length() - 4);
                cardNum = beginCard + "****" + endCard;
            }
        }
        return cardNum;
    }

    /**
     * Logs in to the Landi device service only when LandiDeviceManager reports it is not yet
     * bound, and logs the bound state before and after. Every login exception is printed and
     * swallowed, and the method returns true on every path, so printConsume always goes on to
     * start the job.
     */
    private static boolean login(OnPrintResultListener onPrintResultListener, Context context) {
        System.out.println("print是否绑定服务：" + (LandiDeviceManager.getInstance().isDeviceServiceBinded() ? "是" : "否"));
        if (!LandiDeviceManager.getInstance().isDeviceServiceBinded()) {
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
        System.out.println("2print是否绑定服务：" + (LandiDeviceManager.getInstance().isDeviceServiceBinded() ? "是" : "否"));
        return true;
    }

    // Wraps the listener so that only the first result is delivered to it.
    private static OnPrintResultListener getOnPrintResultListenerProxy(final OnPrintResultListener onPrintResultListener) {
        // Several paths can each report a result: the status checks inside doPrint, onFinish,
        // onCrash and a failed start. The invoked flag lets only the first of these reach the real
        // listener and drops any later success or failure. When the wrapped listener is null,
        // every call is ignored.
        return new OnPrintResultListener() {
            private boolean invoked = false;

            @Override
            public void printSuccess() {
                if (onPrintResultListener != null) {
                    if (invoked) {
                        return;
                    }
                    onPrintResultListener.printSuccess();
                    invoked = true;
                }

            }

            @Override
            public void printFail(int errorCode, String errorMsg) {
                if (onPrintResultListener != null) {
                    if (invoked) {
                        return;
                    }
                    onPrintResultListener.printFail(errorCode, errorMsg);
                    invoked = true;
                }
            }
        };

    }

    /**
     * Turns a printer status into the message passed to printFail from onFinish. Status 0 gives an
     * empty string, 240 gives the out-of-paper message, and any other status gives its number plus
     * a space, e.g. 3 becomes "3 ".
     */
    private static String getPrinterErrorMsg(int status) {
        switch (status) {
            case 0:
                return "";
            case 240:
                return "缺少打印纸！";
            default:
                return status + " ";
        }
    }

    /**
     * Reads the printer status and treats only 0 as ready. On any other status it beeps and
     * reports printFail with the status as error code, using the out-of-paper text for 240 and the
     * bare number otherwise. It returns false so the caller stops printing. The listener must be
     * non-null; printConsume always passes the proxy.
     */
    private static boolean checkPrinterStatus(Printer printer, OnPrintResultListener onPrintResultListener) throws RequestException {
        int status = printer.getStatus();
        switch (status) {
            case 0:
                return true;
            case 240:
                Beeper.startBeep(100);
                onPrintResultListener.printFail(status, "缺少打印纸！");
                return false;
            default:
                Beeper.startBeep(100);
                onPrintResultListener.printFail(status, status + "");
                return false;
        }

    }

    /**
     * Disables auto-truncation and prints one dashed rule in the 24x12 ASCII font.
     */
    private static void printTitle(Printer printer, String title) throws Exception {
        printer.setAutoTrunc(false);
        Format format = new Format();
        format.setHzScale(HzScale.SC1x1);
        format.setHzSize(Format.HZ_DOT16x16);
        format.setAscScale(AscScale.SC1x1);
        format.setAscSize(AscSize.DOT24x12);
        printer.setFormat(format);
        printer.printText("--------------------------------\n");

    }

    /**
     * Prints the copy title between two dashed rules. The rules use the 24x12 ASCII font and the
     * title uses the smaller 16x8 one. The same Format object is changed and passed to setFormat
     * again before each text, because a change only takes effect once it is set on the printer.
     */
    private static void printTitle2(Printer printer, String title) throws Exception {
        printer.setAutoTrunc(false);
        Format format = new Format();
        format.setHzScale(HzScale.SC1x1);
        format.setHzSize(Format.HZ_DOT16x16);
        format.setAscScale(AscScale.SC1x1);
        format.setAscSize(AscSize.DOT24x12);
        printer.setFormat(format);
        printer.printText("--------------------------------\n");
        format.setHzScale(HzScale.SC1x1);
        format.setHzSize(Format.HZ_DOT16x16);
        format.setAscScale(AscScale.SC1x1);
        format.setAscSize(AscSize.DOT16x8);
        printer.setFormat(format);
        printer.printText(title + "\n");
        format.setHzScale(HzScale.SC1x1);
        format.setHzSize(Format.HZ_DOT16x16);
        format.setAscScale(AscScale.SC1x1);
        format.setAscSize(AscSize.DOT24x12);
        printer.setFormat(format);
        printer.printText("--------------------------------\n");

    }

    /**
     * Opens an image from the app's assets, re-encodes it as PNG and converts it with
     * ImageTransformer into the 1-bit bitmap that printImage expects. Closing a
     * ByteArrayInputStream has no effect, so the returned stream can still be read. The bitmap is
     * recycled once its bytes have been copied.
     */
    private static InputStream getpicTou(String fileName, Context context) throws IOException {
        InputStream pic = context.getAssets().open(fileName);
        Bitmap bitmap = BitmapFactory.decodeStream(pic);
        pic.close();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        outputStream = ImageTransformer.convert1BitBmp(outputStream.toByteArray());
        pic = new ByteArrayInputStream(outputStream.toByteArray());
        pic.close();
        outputStream.close();
        bitmap.recycle();     //回收
        return pic;
    }

    /**
     * The merchant flag picks between the merchant copy and the customer copy. Result codes sent
     * to the listener are -2 when there is no transaction detail, -3 when the print service
     * crashes and -4 when the job cannot be started. Otherwise the code is the printer status.
     */
    public static void printConsume(final TranDetail consumeTransDetail, final TransTypeEnum transTypeEnum, final boolean merchant,
                                    final OnPrintResultListener onPrintResultListener, final Context context) {
        // Assigned before the Progress is built because doPrint reads SPInstance for the merchant
        // fields.
        SPInstance = SharedPreferencesHelper.getInstance(context);
        final OnPrintResultListener onPrintResultListenerProxy = getOnPrintResultListenerProxy(onPrintResultListener);
        if (!login(onPrintResultListenerProxy, context)) {
            return;
        }
        if (consumeTransDetail == null) {
            onPrintResultListenerProxy.printFail(-2, "可打印内容为空");
            return;
        }
        // The Landi printer calls doPrint to lay out the receipt, then onFinish with the final
        // status, or onCrash if the service fails.
        Progress progress = new Progress() {
            @Override
            public void doPrint(Printer printer) throws Exception {
                // The status is checked before the header image, so an out-of-paper printer fails
                // before anything is printed.
                if (!LandiTransPrintUtils.checkPrinterStatus(printer, onPrintResultListenerProxy)) {
                    return;
                }
                printer.printImage(Alignment.LEFT, LandiTransPrintUtils.getpicTou("pri_tou.jpg", context));
                // Wallet and QR-code transaction types use this layout. Every other type,
                // including bank card consume, revoke, refund and pre-authorisation, falls to the
                // card layout in the else branch.
                if (transTypeEnum == TransTypeEnum.WECHAT_CONSUME || transTypeEnum == TransTypeEnum.WECHAT_REFUND
                        || transTypeEnum == TransTypeEnum.ALIPAY_CONSUME || transTypeEnum == TransTypeEnum.ALIPAY_REFUND
                        || transTypeEnum == TransTypeEnum.UnionPAY_CONSUME || transTypeEnum == TransTypeEnum.UnionPAY_REFUND
                        || transTypeEnum == TransTypeEnum.WECHAT_CONSUME_AUTH || transTypeEnum == TransTypeEnum.ALIPAY_CONSUME_AUTH
                        || transTypeEnum == TransTypeEnum.WECHAT_CONSUME_AUTHVOID || transTypeEnum == TransTypeEnum.ALIPAY_CONSUME_AUTHVOID
                        || transTypeEnum == TransTypeEnum.WECHAT_CONSUME_AUTHCOMPLATE || transTypeEnum == TransTypeEnum.ALIPAY_CONSUME_AUTHCOMPLETE) {
                    if (merchant) {
                        LandiTransPrintUtils.printTitle2(printer, "商户存根 MERCHANT COPY");
                    } else {
                        LandiTransPrintUtils.printTitle2(printer, "用户存根 CUSTOME COPY");
                    }
                    Format format = new Format();
                    format.setHzScale(HzScale.SC1x1);
                    format.setHzSize(Format.HZ_DOT24x24);
                    printer.setFormat(format);
                    printer.setAutoTrunc(false);
                    if (SPInstance.get("isvisimerchname", false)) {
                        printer.println("商户名称:" + SPInstance.get("MERCH_NAME", ""));
                    } else {
                        // Shows the shop name unless isvisimerchname is set to true in
                        // preferences, in which case the merchant name is printed instead.
                        printer.println("门店名称:" + (StringUtil.isEmpty(SPInstance.get("SHOP_NAME", "")) ? "" : SPInstance.get("SHOP_NAME", "")));
                    }
                    printer.println("码钱商编:" + SPInstance.get("MERCH_NO", ""));
                    printer.println("终端编号:" + SPInstance.get("PN", ""));
                    printer.println("终端SN号:" + SPInstance.get("TERMINAL_SN", ""));
                    printer.printText("--------------------------------\n");
                    printer.println("交易类型 TRANS TYPE:");
                    // The transaction type line is printed at double scale in the 16x8 font, then
                    // the normal 24-dot format is restored for the detail lines.
                    format.setHzScale(HzScale.SC2x2);
                    format.setHzSize(Format.HZ_DOT16x16);
                    format.setAscScale(AscScale.SC2x2);
                    format.setAscSize(AscSize.DOT16x8);
                    printer.setFormat(format);
                    String transType = "";
                    // For UnionPay types the label is either the QR consume or the QR refund text;
                    // UnionPAY_REFUND is the only other UnionPay type that reaches this branch.
                    // For other types the label is the transaction name, a slash, then the trade
                    // type with every "WX" replaced by "WECHAT". For example, a trade type "WXPAY"
                    // would print as name/WECHATPAY.
                    if (transTypeEnum.getTransName().contains("银联")) {
                        if (transTypeEnum == TransTypeEnum.UnionPAY_CONSUME) {
                            transType = "云闪付消费";
                        } else {
                            transType = "云闪付退款";
                        }
                    } else {
                        if (transTypeEnum.getTradeType().contains("WX")) {
                            String type = transTypeEnum.getTradeType().replaceAll("WX", "WECHAT");
                            transType = transTypeEnum.getTransName() + "/" + type;
                        } else {
                            transType = transTypeEnum.getTransName() + "/" + transTypeEnum.getTradeType();
                        }
                    }
                    printer.printText(transType + "\n");
                    format.setHzScale(HzScale.SC1x1);
                    format.setHzSize(Format.HZ_DOT24x24);
                    format.setAscScale(AscScale.SC1x1);
                    format.setAscSize(AscSize.DOT24x12);
                    printer.setFormat(format);
                    printer.println("收单机构:示例支付");
                    // The voucher label follows the trade type: WeChat if it contains "WX", Alipay
                    // if it contains "ALI", otherwise UnionPay. The value printed is always the
                    // related trade id.
                    if (transTypeEnum.getTradeType().contains("WX")) {
                        printer.println("微信凭证单号:" + consumeTransDetail.getRelativeTradeId());
                    } else if (transTypeEnum.getTradeType().contains("ALI")) {
                        printer.println("支付宝凭证单号:" + consumeTransDetail.getRelativeTradeId());
                    } else {
                        printer.println("云闪付凭证单号:" + consumeTransDetail.getRelativeTradeId());
                    }
                    printer.println("单号:" + consumeTransDetail.getTradeId());
                    printer.println("日期/时间:" + consumeTransDetail.getTradeBeginTime());
                    printer.println("金额AMOUNT:");
                    // The amount is printed at double scale so it stands out; the smaller 16x8
                    // format is then set for the tear-off line.
                    format.setHzScale(HzScale.SC2x2);
                    format.setHzSize(Format.HZ_DOT24x24);
                    format.setAscScale(AscScale.SC2x2);
                    format.setAscSize(AscSize.DOT24x12);
                    printer.setFormat(format);
                    printer.println("RMB " + consumeTransDetail.getAmount());
                    format.setHzScale(HzScale.SC1x1);
                    format.setHzSize(Format.HZ_DOT16x16);
                    format.setAscScale(AscScale.SC1x1);
                    format.setAscSize(AscSize.DOT16x8);
                    printer.setFormat(format);
                    printer.printText("--------------x-------------------x------------\n");

                    // Only customer copies of consume and auth-hold types get a QR code of the
                    // related trade id. Refunds, voids and auth completions print none.
                    if ((transTypeEnum == TransTypeEnum.WECHAT_CONSUME || transTypeEnum == TransTypeEnum.UnionPAY_CONSUME
                            || transTypeEnum == TransTypeEnum.ALIPAY_CONSUME || transTypeEnum == TransTypeEnum.WECHAT_CONSUME_AUTH
                            || transTypeEnum==TransTypeEnum.ALIPAY_CONSUME_AUTH) && !merchant) {
                        printer.printText(Alignment.CENTER, "订单凭证码:");
                        printer.printQrCode(Alignment.CENTER, new QrCode(consumeTransDetail.getRelativeTradeId(), 2), 200);
                    }
                    printer.feedLine(1);
                    printer.feedLine(2);
                    // The invoice block is printed only on the customer copy, and only when the
                    // transaction carries an invoice QR payload.
                    if (!merchant && !StringUtil.isEmpty(consumeTransDetail.getInvoiceQrCode())) {
                        format.setHzScale(HzScale.SC1x1);
                        format.setHzSize(Format.HZ_DOT16x16);
                        format.setAscScale(AscScale.SC1x1);
                        format.setAscSize(AscSize.DOT16x8);
                        printer.setFormat(format);
                        printer.printText(Alignment.CENTER, "如需发票，请使用手机微信扫一扫完成开票:");
                        printer.printQrCode(Alignment.CENTER, new QrCode(consumeTransDetail.getInvoiceQrCode(), 2), 200);
                        printer.printText(Alignment.CENTER, "开票单号:" + consumeTransDetail.getInvoiceOrderID() + "\n");
                        printer.printText(Alignment.CENTER, "开票码有效期:7天" + "\n");
                        printer.printText("--------------x-------------------x------------\n");
                        printer.feedLine(1);
                        printer.feedLine(2);
                    }


                } else {
                    // Card layout: the customer title here says cardholder copy, and the body adds
                    // the UnionPay merchant code and the card fields.
                    if (merchant) {
                        LandiTransPrintUtils.printTitle2(printer, "商户存根 MERCHANT COPY");
                    } else {
                        LandiTransPrintUtils.printTitle2(printer, "持卡人存根 CUSTOMER COPY");
                    }
                    Format format = new Format();
                    format.setHzScale(HzScale.SC1x1);
                    format.setHzSize(Format.HZ_DOT24x24);
                    format.setAscScale(AscScale.SC1x1);
                    format.setAscSize(AscSize.DOT24x12);
                    printer.setFormat(format);
                    printer.setAutoTrunc(false);
                    if (SPInstance.get("isvisimerchname", false)) {
                        printer.println("商户名称:" + SPInstance.get("MERCH_NAME", ""));
                    } else {
                        printer.println("门店名称:" + SPInstance.get("SHOP_NAME", ""));
                    }
                    printer.println("码钱商编:" + SPInstance.get("MERCH_NO", ""));
                    printer.println("银联商编:" + consumeTransDetail.getUnionPayCode());
                    printer.println("终端编号:" + SPInstance.get("PN", ""));
                    printer.println("终端SN号:" + SPInstance.get("TERMINAL_SN", ""));
                    printer.printText("--------------------------------\n");
                    printer.println("交易类型 TRANS TYPE:");
                    format.setHzScale(HzScale.SC2x2);
                    format.setHzSize(Format.HZ_DOT16x16);
                    format.setAscScale(AscScale.SC2x2);
                    format.setAscSize(AscSize.DOT16x8);
                    printer.setFormat(format);
                    // Maps each card transaction type to a bilingual label. Any type not listed
                    // prints no type line.
                    switch (transTypeEnum) {
                        case CONSUME:
                            printer.println("消费/SALE");
                            break;
                        case CONSUME_REVOKE:
                            printer.println("撤销/REVOKE");
                            break;
                        case CONSUME_REFUND:
                            printer.println("退货/REFUND");
                            break;
                        case PRELICENSING_DOING:
                            printer.println("预授权/AUTH");
                            break;
                        case PRELICENSING_DONE:
                            printer.println("预授权完成/AUTH COMPLETE");
                            break;
                        case PRELICENSING_REVOKE:
                            printer.println("预授权撤销/PREAUTH VOID");
                            break;
                        case PRELICENSING_DONE_REVOKE:
                            printer.println("预授权完成撤销/COMPLETE VOID");
                            break;
                        default:
                            break;
                    }
                    format.setHzScale(HzScale.SC1x1);
                    format.setHzSize(Format.HZ_DOT24x24);
                    format.setAscScale(AscScale.SC1x1);
                    format.setAscSize(AscSize.DOT24x12);
                    printer.setFormat(format);
                    printer.setAutoTrunc(false);
                    // Only pre-authorisation prints the full card number; every other card type
                    // prints the masked form from formatCardNum.
                    if (transTypeEnum == TransTypeEnum.PRELICENSING_DOING) {
                        printer.println("卡  号:" + consumeTransDetail.getCardNo());
                    } else {
                        printer.println("卡  号:" + LandiTransPrintUtils.formatCardNum(consumeTransDetail.getCardNo()));
                    }
                    printer.println("发卡:" + consumeTransDetail.getBankName() + " 收单:" + consumeTransDetail.getAcquiringBank());
                    // An empty expiry date is replaced by five spaces, so the authorisation number
                    // stays in the same column.
                    printer.println("有效期:" + (StringUtil.isEmpty(consumeTransDetail.getExpDate()) ? "     " : consumeTransDetail.getExpDate())
                            + " 授权号:" + consumeTransDetail.getF61());
                    printer.println("批次号:" + consumeTransDetail.getBatchNo() + " 凭证号:" + consumeTransDetail.getF11());
                    printer.println("参考号:" + consumeTransDetail.getF38());
                    printer.println("单号:" + consumeTransDetail.getTradeId());
                    printer.println("日期/时间:" + consumeTransDetail.getTradeBeginTime());
                    printer.println("金额AMOUNT:");
                    format.setHzScale(HzScale.SC2x2);
                    format.setHzSize(Format.HZ_DOT24x24);
                    format.setAscScale(AscScale.SC2x2);
                    format.setAscSize(AscSize.DOT24x12);
                    printer.setFormat(format);
                    printer.println("RMB " + consumeTransDetail.getAmount());
                    format.setHzScale(HzScale.SC1x1);
                    format.setHzSize(Format.HZ_DOT16x16);
                    format.setAscScale(AscScale.SC1x1);
                    format.setAscSize(AscSize.DOT16x8);
                    printer.setFormat(format);
                    // Because of the negation, this block runs only on the merchant copy and only
                    // for types other than pre-auth revoke, pre-auth done, consume revoke, done
                    // revoke and refund. CONSUME and PRELICENSING_DOING are examples that do run
                    // it. It prints the signature image stored at the root of external storage,
                    // followed by the acknowledgement text.
                    if (!(transTypeEnum == TransTypeEnum.PRELICENSING_REVOKE || transTypeEnum == TransTypeEnum.PRELICENSING_DONE || transTypeEnum == TransTypeEnum.CONSUME_REVOKE || transTypeEnum == TransTypeEnum.PRELICENSING_DONE_REVOKE || transTypeEnum == TransTypeEnum.CONSUME_REFUND || !merchant)) {
                        printer.printText("-----------------------------------------------\n");
                        printer.printText("持卡人签名CARDHOLDER SIGNATURE:\n");
                        // If the file cannot be opened, FileInputStream throws and the exception
                        // propagates out of doPrint.
                        InputStream inputStream = new FileInputStream(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "testImageName.jpg"));
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                        // The signature is scaled through PrinterImpl only when it is wider than
                        // the printer's width; narrower images are printed at their own size.
                        int MAX_WIDTH = PrinterImpl.getPrinterWidth();
                        if (bitmap.getWidth() > MAX_WIDTH) {
                            bitmap = PrinterImpl.scaleBitmap(bitmap, 0, 250, 100);
                            if (bitmap == null) {
                                // A failed scale ends doPrint here, which skips the rest of the
                                // receipt, the remark, the footer image and the final status
                                // check.
                                return;
                            }
                        }
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                        // Same PNG to 1-bit conversion as getpicTou, because printImage needs a
                        // 1-bit bitmap stream.
                        outputStream = ImageTransformer.convert1BitBmp(outputStream.toByteArray());
                        inputStream = new ByteArrayInputStream(outputStream.toByteArray());
                        printer.printImage(Alignment.LEFT, inputStream);
                        inputStream.close();
                        outputStream.close();
                        bitmap.recycle();     //回收
                        printer.printText("-----------------------------------------------\n");
                        printer.println("本人确认以上交易，同意将其计入本人账户");
                        printer.println("I ACKNOWLEDGE SATISFACTORY RECEIPT OF RELATIVE GOODS/SERVICES");
                    }

                    // The card layout prints the QR code from the trade id, not the related id
                    // used in the wallet layout. It appears only on customer copies of consume,
                    // pre-auth and pre-auth complete.
                    if ((transTypeEnum == TransTypeEnum.CONSUME || transTypeEnum == TransTypeEnum.PRELICENSING_DOING
                            || transTypeEnum == TransTypeEnum.PRELICENSING_DONE) && !merchant) {
                        //订单凭证码;
                        printer.printText(Alignment.CENTER, "订单凭证码:");
                        printer.printQrCode(Alignment.CENTER, new QrCode(consumeTransDetail.getTradeId(), 2), 200);
                    }
                    printer.printText("--------------x-------------------x------------\n");
                    // Unlike the wallet layout, the invoice QR is limited here to customer copies
                    // of CONSUME and PRELICENSING_DONE.
                    if (!merchant && !StringUtil.isEmpty(consumeTransDetail.getInvoiceQrCode()) && (transTypeEnum == TransTypeEnum.CONSUME || transTypeEnum == TransTypeEnum.PRELICENSING_DONE)) {
                        printer.printText(Alignment.CENTER, "如需发票，请使用手机微信扫一扫完成开票:");
                        printer.printQrCode(Alignment.CENTER, new QrCode(consumeTransDetail.getInvoiceQrCode(), 2), 200);
                        printer.printText(Alignment.CENTER, "开票单号:" + consumeTransDetail.getInvoiceOrderID() + "\n");
                        printer.printText(Alignment.CENTER, "开票码有效期:7天" + "\n");
                        printer.printText("--------------x-------------------x------------\n");
                    }
                    printer.feedLine(1);
                    printer.feedLine(2);
                }

                // The remark from the ConsumeData singleton is printed after either layout, so
                // both copies carry it.
                printer.println(ConsumeData.getInstance().remark);


                printer.feedLine(2);
                // Footer image loaded from assets through the same 1-bit conversion as the header.
                printer.printImage(Alignment.LEFT, getpicTou("pri_line.jpg", context));
                // A second status check after the content catches a printer that ran out of paper
                // during the job. The failure it reports reaches the listener only if no result
                // was delivered before, because of the proxy.
                if (!LandiTransPrintUtils.checkPrinterStatus(printer, onPrintResultListenerProxy)) {
                    return;
                }

            }

            @Override
            public void onFinish(int status) {
                // Status 0 is success; any other status goes through getPrinterErrorMsg. If
                // doPrint already reported a failure, the proxy drops this result.
                if (0 == status) {
                    onPrintResultListenerProxy.printSuccess();
                } else {
                    String errorMsg = LandiTransPrintUtils.getPrinterErrorMsg(status);
                    onPrintResultListenerProxy.printFail(status, errorMsg);
                }
            }

            @Override
            public void onCrash() {
                onPrintResultListenerProxy.printFail(-3, "打印服务异常");
            }
        };
        // A RequestException from start means the job never ran; it is reported as -4 with the
        // exception's message.
        try {
            progress.start();
        } catch (RequestException e) {
            onPrintResultListenerProxy.printFail(-4, e.getMessage());
            e.printStackTrace();
        }
    }
}
