/*
 * Checks the SDK's refusals. Bad trade parameters are turned down before any screen opens,
 * platform and device errors end a trade in onError, and a failed print can be recovered.
 * Parameter checks compare only the two-digit codes, while the other tests compare the full
 * onError text. Card, PIN and printer output come from system properties, which persist between
 * tests in the JVM, so each test sets or clears the ones it relies on first.
 */
package com.elrazo.hk_saas_pos_standard_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.elrazo.hk_saas_pos_standard_sdk.PosHost.params;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.elrazo.hk_saas_pos_standard_sdk.activity.NewlandSwingCardActivity;
import com.elrazo.hk_saas_pos_standard_sdk.activity.ShowErrorActivity;
import com.elrazo.hk_saas_pos_standard_sdk.activity.SunmiSwingCardActivity;
import com.elrazo.hk_saas_pos_standard_sdk.device.landi.LandiDeviceManager;
import com.elrazo.hk_saas_pos_standard_sdk.http.ParamConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** The parameter checks and error paths that the trades rest on. */
@RunWith(RobolectricTestRunner.class)
public class TradeRulesTest {

    private static List<String> codes(PosHost host) {
        // Keeps the characters at positions 8 and 9, right after 'onError(', so 'onError(07, ...)'
        // gives 07.
        return Arrays.asList(host.calls.stream().filter(c -> c.startsWith("onError(")).map(c -> c.substring(8, 10)).toArray(String[]::new));
    }

    @Test
    public void consumeParameterChecks() throws Exception {
        PosHost host = new PosHost("SUNMI");
        // Each call fails at a different step: a null map gives 05 and a missing outTradeNo 06. A
        // missing amount, three decimals and a zero amount all share 07.
        host.controller.toConsume(host.cashier, null);
        host.controller.toConsume(host.cashier, params());
        host.controller.toConsume(host.cashier, params("outTradeNo", "T"));
        host.controller.toConsume(host.cashier, params("outTradeNo", "T", "totalAmount", "1.234"));
        host.controller.toConsume(host.cashier, params("outTradeNo", "T", "totalAmount", "0"));
        assertEquals(Arrays.asList("05", "06", "07", "07", "07"), codes(host));
        // Nothing may be started for a refused call, so these checks come before any activity is
        // opened.
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }

    @Test
    public void refundParameterChecks() throws Exception {
        PosHost host = new PosHost("SUNMI");
        host.controller.toRefund(host.cashier, null);
        host.controller.toRefund(host.cashier, params("refundAmount", "1", "tradeId", "X"));
        host.controller.toRefund(host.cashier, params("outTradeNo", "T", "tradeId", "X"));
        host.controller.toRefund(host.cashier, params("outTradeNo", "T", "refundAmount", "1"));
        host.controller.toRefund(host.cashier, params("outTradeNo", "T", "refundAmount", "abc", "tradeId", "X"));
        // A missing outTradeNo gives the same 06 as for consume. A missing or non-numeric
        // refundAmount gives 21, and a missing tradeId gives 22.
        assertEquals(Arrays.asList("20", "06", "21", "22", "21"), codes(host));
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }

    @Test
    public void revokeParameterChecks() throws Exception {
        PosHost host = new PosHost("SUNMI");
        host.controller.toRevoke(host.cashier, null);
        host.controller.toRevoke(host.cashier, params("tradeId", "X"));
        host.controller.toRevoke(host.cashier, params("outTradeNo", "T"));
        // Null gives 16, a missing outTradeNo 17 and a missing tradeId 18.
        assertEquals(Arrays.asList("16", "17", "18"), codes(host));
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }

    @Test
    public void refusedTradeShowsTheErrorAndCallsOnError() throws Exception {
        System.setProperty("pos.card", PosHost.DEFAULT_CARD);
        System.setProperty("pos.pin", "123456");
        PosHost host = new PosHost("LANDI").signedIn();
        host.trade("toConsume", "outTradeNo", "E-1", "totalAmount", "5.00", "printFlag", "0");
        String original = host.tradeId("onConsumeSuccess");
        // A 5.01 refund of a 5.00 payment must be refused by the platform with code 61.
        host.trade("toRefund", "outTradeNo", "E-2", "tradeId", original, "refundAmount", "5.01");
        assertEquals("onError(61, 超出金额限制)", host.last("onError"));
        // The error screen may come up after onError, so the device keeps running until it is the
        // newest screen.
        host.run(() -> host.started.get(host.started.size() - 1) instanceof ShowErrorActivity);
        Intent shown = host.started.get(host.started.size() - 1).getIntent();
        // The msg extra starts with the response-code label followed by 61.
        assertTrue(shown.getStringExtra("msg"), shown.getStringExtra("msg").startsWith("应答码:61"));
    }

    @Test
    public void revokeOfAnUnknownOriginalTrade() throws Exception {
        // No card is set; the expected refusal is the platform's for an unknown original tradeId,
        // code 19.
        System.clearProperty("pos.card");
        PosHost host = new PosHost("NEWLAND").signedIn();
        host.trade("toRevoke", "outTradeNo", "U-1", "tradeId", "no-such-trade");
        assertEquals("onError(19, 原交易不存在)", host.last("onError"));
    }

    @Test
    public void noCardPresented() throws Exception {
        System.clearProperty("pos.card");
        for (String device : new String[]{"SUNMI", "LANDI"}) {
            PosHost host = new PosHost(device).signedIn();
            host.controller.toConsume(host.cashier, params("outTradeNo", "N-" + device, "totalAmount", "1.00"));
            // Waits for the first screen, then moves device time 60 seconds so the card wait runs
            // out without a real minute passing. SUNMI is expected to report 09 and LANDI 08.
            host.run(() -> !host.started.isEmpty());
            PosHost.waitSeconds(60);
            host.run(() -> host.has("onError"));
            assertEquals(device.equals("SUNMI") ? "onError(09, 设备检卡错误)" : "onError(08, 设备检卡超时)", host.last("onError"));
        }
    }

    @Test
    public void expiredChipCardIsDeclined() throws Exception {
        // This card text differs from DEFAULT_CARD only in the four digits after '=', and every
        // device must refuse it with 09.
        System.setProperty("pos.card", "ic:6222021234567890128=2001201123456789");
        System.setProperty("pos.pin", "123456");
        for (String device : new String[]{"SUNMI", "LANDI", "NEWLAND"}) {
            PosHost host = new PosHost(device).signedIn();
            host.trade("toConsume", "outTradeNo", "X-" + device, "totalAmount", "1.00");
            assertEquals(device, "onError(09, 设备检卡错误)", host.last("onError"));
        }
    }

    @Test
    public void failedPrintIsReportedAndATapPrintsAgain() throws Exception {
        System.setProperty("pos.card", PosHost.DEFAULT_CARD);
        System.setProperty("pos.pin", "123456");
        for (String device : new String[]{"SUNMI", "LANDI", "NEWLAND"}) {
            PosHost host = new PosHost(device).signedIn();
            String receipt = System.getProperty("pos.printer.out");
            // The receipt path now names a directory, which cannot be written as a file, so
            // printing must fail with 15. The saved path is put back before the tap so the reprint
            // can succeed.
            System.setProperty("pos.printer.out", Files.createTempDirectory("no-paper").toString());
            host.trade("toConsume", "outTradeNo", "O-" + device, "totalAmount", "1.00", "printFlag", "1");
            assertEquals(device, "onError(15, 交易小票打印失败)", host.last("onError"));
            View finish = host.started.get(host.started.size() - 1).findViewById(R.id.finishShowBtn);
            // After the failure the finish button must still take a tap, and the tap is what
            // prints again.
            assertTrue(device, finish.isClickable());
            System.setProperty("pos.printer.out", receipt);
            finish.performClick();
            host.run(() -> host.has("onTicketPrintSuccess"));
        }
    }

    @Test
    public void fieldFiftyFourWithoutALocation() throws Exception {
        System.setProperty("pos.card", PosHost.DEFAULT_CARD);
        System.setProperty("pos.pin", "123456");
        // An empty WifiAddress makes each device build field 54 without a location. The finally
        // restores the value the other tests run with.
        ParamConfig.WifiAddress = "";
        try {
            for (String device : new String[]{"SUNMI", "LANDI", "NEWLAND"}) {
                PosHost host = new PosHost(device).signedIn();
                host.trade("toConsume", "outTradeNo", "L-" + device, "totalAmount", "1.00", "printFlag", "0");
                // The first screen this host started is the swing-card screen.
                Activity swingCard = host.started.get(0);
                // LANDI builds the field through LandiDeviceManager, and the other two through
                // their swing-card activity. All get the same argument and must hold the same two
                // pieces.
                String f54 = device.equals("LANDI") ? LandiDeviceManager.getInstance().getNo21(host.app, "567890128")
                        : device.equals("SUNMI") ? ((SunmiSwingCardActivity) swingCard).getNo21("567890128")
                        : ((NewlandSwingCardActivity) swingCard).getNo21("567890128");
                assertTrue(device + ": " + f54, f54.contains("2605P") && f54.contains("2706890128"));
            }
        } finally {
            ParamConfig.WifiAddress = "+0和+0";
        }
    }

    @Test
    public void cancelledPin() throws Exception {
        System.setProperty("pos.card", "mag:6222021234567890128=3012201123456789");
        System.setProperty("pos.pin", "cancel");
        PosHost host = new PosHost("NEWLAND").signedIn();
        host.trade("toConsume", "outTradeNo", "P-1", "totalAmount", "1.00");
        assertEquals("onError(10, 用户取消)", host.last("onError"));
    }
}
