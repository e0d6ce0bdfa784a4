package com.elrazo.hk_saas_pos_standard_sdk;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConsumeTest {

    private void consume(String device, String card) throws Exception {
        System.setProperty("pos.card", card);
        System.setProperty("pos.pin", "123456");
        PosHost host = new PosHost(device).signedIn();
        host.trade("toConsume", "outTradeNo", "T1", "totalAmount", "12.34", "printFlag", "1");
        assertTrue(host.calls.toString(), host.has("onTicketUploadSuccess"));
        assertTrue(PosHost.printed(), PosHost.printed().contains("12.34"));
    }

    @Test
    public void sunmi() throws Exception {
        consume("SUNMI", PosHost.DEFAULT_CARD);
    }

    @Test
    public void landi() throws Exception {
        consume("LANDI", PosHost.DEFAULT_CARD);
    }

    @Test
    public void newland() throws Exception {
        consume("NEWLAND", PosHost.DEFAULT_CARD);
    }
}
