package com.elrazo.hk_saas_pos_standard_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collection;

/** The jobs whose path differs on each device, through the device's controller as a host app calls it. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class DeviceJobsTest {

    private final String device;

    public DeviceJobsTest(String device) {
        this.device = device;
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> devices() {
        return Arrays.asList(new Object[][]{{"SUNMI"}, {"LANDI"}, {"NEWLAND"}});
    }

    private PosHost consumed(String card) throws Exception {
        System.setProperty("pos.card", card);
        System.setProperty("pos.pin", "123456");
        PosHost host = new PosHost(device).signedIn();
        host.trade("toConsume", "outTradeNo", "C-" + device, "totalAmount", "12.34", "printFlag", "1");
        return host;
    }

    @Test
    public void initAndSignInLoadCheckedKeys() throws Exception {
        PosHost host = new PosHost(device);
        assertEquals("[onInitSuccess()]", host.calls.toString());
        host.signedIn();
        assertEquals("[onInitSuccess(), onSignInSuccess()]", host.calls.toString());
    }

    @Test
    public void consumeWithChipCardUploadsAndPrints() throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream logged = new ByteArrayOutputStream();
        System.setOut(new PrintStream(logged, true, "UTF-8"));
        PosHost host;
        try {
            host = consumed(PosHost.DEFAULT_CARD);
        } finally {
            System.setOut(console);
        }
        assertTrue(host.calls.toString(), host.last("onConsumeSuccess").contains("\"amount\":\"12.34\""));
        assertTrue(host.has("onTicketUploadSuccess") && host.has("onTicketPrintSuccess"));
        assertTrue(PosHost.platform().receiptImage(host.tradeId("onConsumeSuccess")) != null);
        assertTrue(PosHost.printed(), PosHost.printed().contains("持卡人签名CARDHOLDER SIGNATURE"));
        String log = logged.toString("UTF-8") + ShadowLog.getLogs().stream().map(entry -> entry.msg).reduce("", String::concat);
        assertFalse("card number in the log", log.contains("6222021234567890128"));
    }

    @Test
    public void revokeWithMagneticCard() throws Exception {
        PosHost host = consumed(PosHost.DEFAULT_CARD);
        String original = host.tradeId("onConsumeSuccess");
        System.setProperty("pos.card", "mag:6222021234567890128=3012201123456789");
        host.trade("toRevoke", "outTradeNo", "R-" + device, "tradeId", original, "printFlag", "1");
        assertTrue(host.calls.toString(), host.has("onRevokeSuccess"));
        String revoke = host.last("onRevokeSuccess");
        assertTrue(revoke, revoke.contains("\"originalTradeId\":\"" + original + "\"") && revoke.contains("\"amount\":\"12.34\""));
        assertTrue(revoke, revoke.contains("\"f22\":\"021\""));
        assertTrue(PosHost.printed(), PosHost.printed().contains("撤销"));
    }

    @Test
    public void refundWithContactlessCardAndNoPin() throws Exception {
        PosHost host = consumed(PosHost.DEFAULT_CARD);
        String original = host.tradeId("onConsumeSuccess");
        System.setProperty("pos.card", "nfc:6222021234567890128=3012201123456789");
        System.setProperty("pos.pin", "");
        host.trade("toRefund", "outTradeNo", "F-" + device, "tradeId", original, "refundAmount", "2.34", "printFlag", "0");
        String refund = host.last("onRefundSuccess");
        assertTrue(host.calls.toString(), refund != null && refund.contains("\"amount\":\"2.34\""));
        assertTrue(refund, refund.contains("\"originalTradeId\":\"" + original + "\"") && refund.contains("\"f22\":\"072\""));
    }

    @Test
    public void secretTextComesFromTheDevice() throws Exception {
        PosHost host = new PosHost(device);
        String secret = host.controller.getSecretText("123456");
        assertFalse(secret.isEmpty());
        assertEquals("onGetSecretText(" + secret + ")", host.last("onGetSecretText"));
        assertFalse(secret.equals(host.controller.getSecretText("654321")));
    }
}
