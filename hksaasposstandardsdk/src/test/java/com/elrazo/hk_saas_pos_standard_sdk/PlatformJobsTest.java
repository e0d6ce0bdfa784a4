package com.elrazo.hk_saas_pos_standard_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elrazo.hk_saas_pos_standard_sdk.entity.RequestDataEntity;
import com.elrazo.hk_saas_pos_standard_sdk.http.HttpManager;
import com.elrazo.hk_saas_pos_standard_sdk.http.ParamConfig;
import com.elrazo.hk_saas_pos_standard_sdk.http.thirdpart.HttpCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** The jobs whose path is the same on every device: merchant info, query, pre-authorization. */
@RunWith(RobolectricTestRunner.class)
public class PlatformJobsTest {

    @Test
    public void merchantInfoIsTheTerminalsMerchant() throws Exception {
        PosHost host = new PosHost("SUNMI").signedIn();
        host.controller.getMerchantInfo();
        host.run(() -> host.has("onGetMerchantInfo") || host.has("onError"));
        String info = host.last("onGetMerchantInfo");
        // The message is the whole callback log, so a failure shows what arrived instead, such as
        // an onError.
        assertTrue(host.calls.toString(), info != null && info.contains("sn=00000302SM000001"));
        assertTrue(info, info.contains("merch_no=898") && info.contains("pn=8"));
    }

    @Test
    public void queryBeforeSignInLeavesSignInWorking() throws Exception {
        PosHost host = new PosHost("NEWLAND");
        host.controller.queryCardPayDetail("before-sign-in");
        host.run(() -> host.has("onGetCardPayDetail") || host.has("onError"));
        // Whatever the early query ended in, sign-in must still work afterwards, so the newest
        // entry has to be the sign-in success.
        host.signedIn();
        assertEquals(host.calls.toString(), "onSignInSuccess()", host.calls.get(host.calls.size() - 1));
    }

    @Test
    public void merchantInfoWithAWrongSignIsRefused() throws Exception {
        PosHost host = new PosHost("SUNMI").signedIn();
        // ACCESSKEY is changed only after sign-in, so the merchant-info request is signed with a
        // key the platform does not expect and must come back as its signature error. The static
        // value is not restored here.
        ParamConfig.ACCESSKEY = "not the terminal's key";
        host.controller.getMerchantInfo();
        host.run(() -> host.has("onError"));
        assertEquals("onError(20003, 签名错误)", host.last("onError"));
    }

    @Test
    public void cardPaymentQueryByOutTradeNo() throws Exception {
        // Card and PIN are set before the host is built, so the trade below reads them.
        System.setProperty("pos.card", PosHost.DEFAULT_CARD);
        System.setProperty("pos.pin", "1234");
        PosHost host = new PosHost("SUNMI").signedIn();
        host.trade("toConsume", "outTradeNo", "Q-1", "totalAmount", "0.29", "printFlag", "0");
        host.controller.queryCardPayDetail("Q-1");
        host.run(() -> host.has("onGetCardPayDetail"));
        // Entries have the form onGetCardPayDetail(json), so dropping the prefix leaves the JSON
        // object with the closing parenthesis still after it.
        JSONObject detail = new JSONObject(host.last("onGetCardPayDetail").substring("onGetCardPayDetail(".length()));
        assertEquals(host.tradeId("onConsumeSuccess"), detail.getString("tradeId"));
        assertEquals("0.29", detail.getString("amount"));
        // The card number comes back masked: 6222021234567890128 keeps its first six and last four
        // digits, with six stars between them.
        assertEquals("622202******0128", detail.getString("cardNo"));

        host.controller.queryCardPayDetail("unknown");
        // Here the wait ends on the platform's message for a missing trade wherever it appears in
        // the log, whichever callback carries it.
        host.run(() -> host.calls.toString().contains("交易不存在"));
    }

    @Test
    public void preAuthorizationCalls() throws Exception {
        PosHost host = new PosHost("SUNMI").signedIn();
        // These calls bypass the controller and post through the HttpManager singleton directly.
        HttpManager http = HttpManager.getInstance(null);
        JSONObject auth = post(host, cb -> http.getPrelicensing_doing(card("000000010000"), "2512", "P-1", cb));
        assertEquals("00", auth.getJSONObject("responseData").getString("f39"));
        String authId = auth.getString("tradeId");
        JSONObject revoke = post(host, cb -> http.getPrelicensing_revoke(card("000000010000"), authId, "2512", "P-2", cb));
        assertEquals("00", revoke.getJSONObject("responseData").getString("f39"));

        // A new authorization is needed because the first one was revoked.
        JSONObject auth2 = post(host, cb -> http.getPrelicensing_doing(card("000000010000"), "2512", "P-3", cb));
        String auth2Id = auth2.getString("tradeId");
        JSONObject done = post(host, cb -> http.getPrelicensing_done(card("000000008000"), auth2Id, "2512", "P-4", cb));
        assertEquals("00", done.getJSONObject("responseData").getString("f39"));
        // Completing 000000008000 of the 000000010000 authorised leaves 000000002000, so a further
        // 000000002001 must be refused with f39 61, while every earlier step returns 00.
        JSONObject over = post(host, cb -> http.getPrelicensing_done(card("000000002001"), auth2Id, "2512", "P-5", cb));
        assertEquals("61", over.getJSONObject("responseData").getString("f39"));
        String doneId = done.getString("tradeId");
        // The revoke of a completion takes the completion's own tradeId, not the authorization's.
        JSONObject doneRevoke = post(host, cb -> http.getPrelicensing_done_revoke(card("000000008000"), doneId, "2512", "P-6", cb));
        assertEquals("00", doneRevoke.getJSONObject("responseData").getString("f39"));
    }

    /**
     * Every request reuses the same f35 and f41; only f4 changes from step to step.
     */
    private static RequestDataEntity card(String amount) {
        RequestDataEntity data = new RequestDataEntity();
        data.setF4(amount);
        data.setF35("6222021234567890128D3012201123456789");
        data.setF41("80000001");
        return data;
    }

    /**
     * The reply list is filled only by onSuccess, and run keeps the device turning until the first
     * reply arrives, which is then parsed. If no reply ever arrives, run fails at its time limit.
     */
    private static JSONObject post(PosHost host, Consumer<HttpCallback> call) throws Exception {
        List<String> replies = new ArrayList<>();
        call.accept(new HttpCallback() {
            @Override
            public void onSuccess(String resultDesc) {
                replies.add(resultDesc);
            }
        });
        host.run(() -> !replies.isEmpty());
        return new JSONObject(replies.get(0));
    }
}
