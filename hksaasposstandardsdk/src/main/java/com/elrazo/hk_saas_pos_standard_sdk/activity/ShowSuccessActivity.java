/*
 * Shows the screen after a successful transaction and prints its receipt copies. onCreate parses
 * the JSON transaction detail from the intent, fills the views, relabels the trade type by the
 * "type" extra, and reads the print flag from the matching data singleton. Flag "1" prints one
 * copy and flag "2" prints two. consumePrint sends each copy to the Landi, Newland or Sunmi print
 * utility, chosen by deviceType. On success it either starts the countdown in reversal for the
 * second copy or closes the screen; printConsumeFirst and printConsumeSecond let the finishShow
 * button resume printing where it stopped.
 */
package com.elrazo.hk_saas_pos_standard_sdk.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elrazo.hk_saas_pos_standard_sdk.R;
import com.elrazo.hk_saas_pos_standard_sdk.base.BaseSdkActivity;
import com.elrazo.hk_saas_pos_standard_sdk.device.landi.IDeviceView;
import com.elrazo.hk_saas_pos_standard_sdk.device.landi.LandiTransPrintUtils;
import com.elrazo.hk_saas_pos_standard_sdk.device.landi.OnPrintResultListener;
import com.elrazo.hk_saas_pos_standard_sdk.device.newland.NewlandTransPrintUtils;
import com.elrazo.hk_saas_pos_standard_sdk.device.sunmi.SunmiTransPrintUtils;
import com.elrazo.hk_saas_pos_standard_sdk.entity.ConsumeData;
import com.elrazo.hk_saas_pos_standard_sdk.entity.RefundData;
import com.elrazo.hk_saas_pos_standard_sdk.entity.RevokeData;
import com.elrazo.hk_saas_pos_standard_sdk.utils.DeviceTypeEnum;
import com.elrazo.hk_saas_pos_standard_sdk.utils.SDKErrorTypeEnum;
import com.elrazo.hk_saas_pos_standard_sdk.utils.TranDetail;
import com.elrazo.hk_saas_pos_standard_sdk.utils.TransTypeEnum;
import com.elrazo.hk_saas_pos_standard_sdk.utils.TransTypeUtils;

public class ShowSuccessActivity extends BaseSdkActivity implements IDeviceView {
    private TextView tv_card_num;
    private TextView tv_jiao;
    private LinearLayout balanceContainer;
    private TextView successTipTV;
    private TextView consumeTraceNoTV;
    private TextView consumeAmountTV;
    private TextView consumeTypeTV;
    private LinearLayout consumeContainer;
    private Button finishShowBtn;
    private TextView consumePrintTip;
    private TextView tv_invoiceERR;
    private String type;
    private TranDetail tranDetail;
    private String deviceType;
    /**
     * Drives the second-copy countdown. consumePrint clears every pending callback on it before
     * printing a second copy, so a manual press cancels the remaining countdown ticks.
     */
    private Handler mainThreadHandler = new Handler();
    /**
     * Set only by the print success listeners; finishShow reads both flags to pick the next copy
     * or to close.
     */
    private boolean printConsumeFirst = false;//打印小票第一联
    private boolean printConsumeSecond = false;//打印小票第二联
    /**
     * Only "1" or "2" enable printing. The prelicensing cases never assign it, so it stays null
     * and no receipt prints for them.
     */
    private String printFlag;

    @Override
    protected int getContentView() {
        return R.layout.activity_show_success;
    }

    /**
     * Calls super.finish directly; it runs after the second copy prints and from finishShow.
     */
    @Override
    protected void finishActivity() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        // The "type" extra selects both the label branch below and the finishShow branch.
        type = getIntent().getStringExtra("type");
        deviceType = getIntent().getStringExtra("deviceType");
        successTipTV.setText("交易成功");
        String resultDesc = getIntent().getStringExtra("resultDesc");
        Gson gson = new Gson();
        // Every view update below depends on this parsed detail.
        tranDetail = gson.fromJson(resultDesc, TranDetail.class);
        consumeTraceNoTV.setText(tranDetail.getTradeId());
        consumeAmountTV.setText(tranDetail.getAmount());
        // The displayed type comes from the trade type as it arrived, before the switch below
        // overwrites it.
        consumeTypeTV.setText(TransTypeUtils.getTranEnumByTradeType(tranDetail.getTradeType()).getTransName());
        consumeContainer.setVisibility(View.VISIBLE);
        balanceContainer.setVisibility(View.GONE);

        // Replaces tradeType with a POS label, so later getTranEnumByTradeType calls and the
        // printers use that label. Cases not listed keep the parsed trade type and leave printFlag
        // unset.
        switch (type) {
            case "consume":
                tranDetail.setTradeType("POS消费");
                printFlag = ConsumeData.getInstance().printFlag;
                break;
            case "consume_revoke":
                tranDetail.setTradeType("POS撤销");
                printFlag = RevokeData.getInstance().printFlag;
                break;
            case "refund":
                tranDetail.setTradeType("POS退货");
                printFlag = RefundData.getInstance().printFlag;
                break;
            case "prelicensing_doing":
            case "prelicensing_done":
            case "prelicensing_revoke":
            case "prelicensing_done_revoke":
                tranDetail.setTradeType(TransTypeUtils.getTradeTypeByType(type));
                break;
            default:
                break;
        }
        // 打印小票
        if (tranDetail == null || tranDetail.getTradeType().isEmpty())
            return;
        // For example, with printFlag "2" the first copy prints here, and its success starts the
        // countdown for the second copy.
        if ("1".equals(printFlag) || "2".equals(printFlag)) {
            consumePrint(TransTypeUtils.getTranEnumByTradeType(tranDetail.getTradeType()), true);
        }

    }

    /**
     * 倒计时结束后自动打印小票第二联
     * @param time 剩余秒数
     */
    private void reversal(TransTypeEnum transTypeEnum, int time) {
        // Each tick waits one second, shows the remaining seconds and recurses with time minus
        // one. Starting from 5, the tip shows 5, 4, 3, 2, 1 and 0, so the second copy prints about
        // six seconds after the first copy succeeds.
        mainThreadHandler.postDelayed(() -> {
            consumePrintTip.setText("请点击打印小票第二联,\n" + time + "S后自动打印");
            if (time > 0) {
                reversal(transTypeEnum, time - 1);
            } else {
                consumePrint(transTypeEnum, false);
            }
        }, 1000);
    }

    /**
     * 打印小票（区分厂商）
     * @param isFirst 是否为打印第一联
     */
    private void consumePrint(TransTypeEnum transTypeEnum, boolean isFirst) {
        // Only second-copy prints cancel pending countdown ticks, so a pressed second copy cannot
        // be printed again when the timer runs out.
        if (!isFirst)
            mainThreadHandler.removeCallbacksAndMessages(null);
        // The grey background marks printing in progress; both listener outcomes set the normal
        // background again.
        finishShowBtn.setBackgroundResource(R.mipmap.sure_btn_long_gray);
        consumePrintTip.setText("正在打印");
        // The firm string chooses the printer utility. If deviceType matches none of the three,
        // nothing prints and the tip stays on the printing message.
        if (DeviceTypeEnum.LANDI.firm().equals(deviceType)) {
            LandiTransPrintUtils.printConsume(tranDetail, transTypeEnum, isFirst, new OnPrintResultListener() {
                @Override
                public void printSuccess() {
                    // Wrapped in runOnUiThread so view changes and countdown scheduling run on the
                    // main thread, whatever thread the printer reports on.
                    runOnUiThread(() -> {
                        finishShowBtn.setBackgroundResource(R.mipmap.sure_btn_long);
                        if (isFirst) {
                            // With two copies, onTicketPrintSuccess fires only after the second
                            // copy. With one copy, it fires right after the first.
                            if ("2".equals(printFlag)) {
                                // 倒计时打印第二联
                                reversal(transTypeEnum, 5);
                            } else {
                                callback.onTicketPrintSuccess();
                                consumePrintTip.setText("仅打印一联小票");
                            }
                            // Marks the first copy done, so the next finishShow press moves on to
                            // the second copy or closes.
                            printConsumeFirst = true;
                        } else {
                            // 打印小票回调
                            callback.onTicketPrintSuccess();
                            consumePrintTip.setText("");
                            printConsumeSecond = true;
                            // 自动关闭
                            finishActivity();
                        }
                    });
                }

                @Override
                public void printFail(int errorCode, String errorMsg) {
                    runOnUiThread(() -> {
                        // The progress flags stay unchanged here, so the next finishShow press
                        // retries the same copy.
                        handleCallBack(SDKErrorTypeEnum.TICKET_PRINT_ERROR);
                        // After a failure the button stays clickable, so a tap prints again, and the
                        // tip shows the printer's error code and message.
                        finishShowBtn.setClickable(true);
                        finishShowBtn.setBackgroundResource(R.mipmap.sure_btn_long);
                        consumePrintTip.setText("打印失败，失败码是:" + errorCode + "，失败原因是:" + errorMsg);
                    });
                }
            }, this);

        } else if (DeviceTypeEnum.NEWLAND.firm().equals(deviceType)) {
            // Handles results the same way as the Landi branch.
            NewlandTransPrintUtils.printConsume(tranDetail, transTypeEnum, isFirst, new OnPrintResultListener() {
                @Override
                public void printSuccess() {
                    runOnUiThread(() -> {
                        finishShowBtn.setBackgroundResource(R.mipmap.sure_btn_long);
                        if (isFirst) {
                            if ("2".equals(printFlag)) {
                                // 倒计时打印第二联
                                reversal(transTypeEnum, 5);
                            } else {
                                callback.onTicketPrintSuccess();
                                consumePrintTip.setText("仅打印一联小票");
                            }
                            printConsumeFirst = true;
                        } else {
                            callback.onTicketPrintSuccess();
                            consumePrintTip.setText("");
                            printConsumeSecond = true;
                            // 自动关闭
                            finishActivity();
                        }
                    });
                }

                @Override
                public void printFail(int errorCode, String errorMsg) {
                    runOnUiThread(() -> {
                        handleCallBack(SDKErrorTypeEnum.TICKET_PRINT_ERROR);
                        finishShowBtn.setClickable(true);
                        finishShowBtn.setBackgroundResource(R.mipmap.sure_btn_long);
                        consumePrintTip.setText("打印失败，失败码是:" + errorCode + "，失败原因是:" + errorMsg);
                    });
                }
            }, this);

        } else if (DeviceTypeEnum.SUNMI.firm().equals(deviceType)) {
            // Handles results like the other branches, and also passes the controller inherited
            // from the base class.
            SunmiTransPrintUtils.printConsume(tranDetail, transTypeEnum, isFirst, new OnPrintResultListener() {
                @Override
                public void printSuccess() {
                    runOnUiThread(() -> {
                        finishShowBtn.setBackgroundResource(R.mipmap.sure_btn_long);
                        if (isFirst) {
                            if ("2".equals(printFlag)) {
                                // 倒计时打印第二联
                                reversal(transTypeEnum, 5);
                            } else {
                                callback.onTicketPrintSuccess();
                                consumePrintTip.setText("仅打印一联小票");
                            }
                            printConsumeFirst = true;
                        } else {
                            callback.onTicketPrintSuccess();
                            consumePrintTip.setText("");
                            printConsumeSecond = true;
                            // 自动关闭
                            finishActivity();
                        }
                    });
                }

                @Override
                public void printFail(int errorCode, String errorMsg) {
                    runOnUiThread(() -> {
                        handleCallBack(SDKErrorTypeEnum.TICKET_PRINT_ERROR);
                        finishShowBtn.setClickable(true);
                        finishShowBtn.setBackgroundResource(R.mipmap.sure_btn_long);
                        consumePrintTip.setText("打印失败，失败码是:" + errorCode + "，失败原因是:" + errorMsg);
                    });
                }
            }, this, controller);
        }
    }

    /**
     * Binds every view field. onCreate calls it before its first setText, since the fields are
     * null until bound.
     */
    private void init() {
        balanceContainer = findViewById(R.id.balanceContainer);
        tv_card_num = findViewById(R.id.tv_card_num);
        tv_jiao = findViewById(R.id.tv_jiao);
        successTipTV = findViewById(R.id.successTipTV);
        consumeTraceNoTV = findViewById(R.id.consumeTraceNoTV);
        consumeAmountTV = findViewById(R.id.consumeAmountTV);
        consumeTypeTV = findViewById(R.id.consumeTypeTV);
        consumeContainer = findViewById(R.id.consumeContainer);
        finishShowBtn = findViewById(R.id.finishShowBtn);
        consumePrintTip = findViewById(R.id.consumePrintTip);
        tv_invoiceERR = findViewById(R.id.tv_invoiceERR);
        consumePrintTip.setText("");
    }

    /**
     * 完成按钮：小票未打印完时先打印，否则关闭页面
     */
    public void finishShow(View view) {
        // Stays null for query_balance and for unlisted types, which go straight to finishing.
        TransTypeEnum transTypeEnum = null;
        switch (type) {
            case "query_balance":
                break;
            case "consume":
            case "consume_revoke":
            case "refund":
                transTypeEnum = TransTypeUtils.getTranEnumByTradeType(tranDetail.getTradeType());
                // When printing is off, the press goes to finishActivity.
                if (!"1".equals(printFlag) && !"2".equals(printFlag))
                    break;
                // Retries or starts the first copy, for example after a first-copy failure.
                if (!printConsumeFirst) {
                    // 打印小票第一联
                    consumePrint(transTypeEnum,true);
                    return;
                }
                // With flag "1", the press closes once the first copy is done. With flag "2", it
                // prints the second copy unless that copy has already succeeded.
                if (!(printConsumeSecond || "1".equals(printFlag))) {
                    // 打印小票第二联
                    consumePrint(transTypeEnum,false);
                    return;
                }
            // The transaction cases reach here when no copy is left to print, then fall through to
            // finishActivity.
            default :
                break;
        }
        finishActivity();
    }

    @Override
    public void displayInfo(String info) {
    }

    @Override
    public void toast(String msg) {

    }
}
