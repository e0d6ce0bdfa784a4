/*
 * Runs one whole cashier session for a person to watch, with no assertions: sign-in, merchant
 * info, a 12.34 payment with printing on, then a query of that payment by its outTradeNo. It fails
 * only when a PosHost.run wait times out.
 */
package com.elrazo.hk_saas_pos_standard_sdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The example: plays the host cashier app under Robolectric against the platform stand-in.
 * Device from -Dpos.device (SUNMI, LANDI or NEWLAND), card from -Dpos.card, PIN from -Dpos.pin,
 * receipt to -Dpos.printer.out. Each HkSdkCallback call is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {

    @Test
    public void run() throws Exception {
        // An unset or empty pos.card both fall back to the default card, so the payment always has
        // a card to read.
        if (System.getProperty("pos.card", "").isEmpty()) {
            System.setProperty("pos.card", PosHost.DEFAULT_CARD);
        }
        String device = System.getProperty("pos.device", "SUNMI");
        System.out.println("device " + device + ", card " + System.getProperty("pos.card") + ", platform " + PosHost.platform().baseUrl());
        PosHost host = new PosHost(device).signedIn();
        host.controller.getMerchantInfo();
        host.run(() -> host.has("onGetMerchantInfo") || host.has("onError"));
        // The millisecond clock gives each run its own outTradeNo, which the later query reuses.
        String outTradeNo = "EX" + System.currentTimeMillis();
        host.trade("toConsume", "outTradeNo", outTradeNo, "totalAmount", "12.34", "printFlag", "1");
        host.controller.queryCardPayDetail(outTradeNo);
        host.run(() -> host.has("onGetCardPayDetail") || host.has("onError"));
        // Only the path is shown; the receipt text stays in that file.
        System.out.println("receipt in " + System.getProperty("pos.printer.out"));
    }
}
