/*
 * Checks the helpers the trades rest on, with no device or platform: TLV parsing and rebuilding,
 * amount formatting and validation, the MD5 request sign and the six-digit voucher counter kept in
 * SharedPreferences.
 */
package com.elrazo.hk_saas_pos_standard_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elrazo.hk_saas_pos_standard_sdk.http.ParamConfig;
import com.elrazo.hk_saas_pos_standard_sdk.utils.AppUtils;
import com.elrazo.hk_saas_pos_standard_sdk.utils.Arith;
import com.elrazo.hk_saas_pos_standard_sdk.utils.ByteUtil;
import com.elrazo.hk_saas_pos_standard_sdk.utils.FormatterUtil;
import com.elrazo.hk_saas_pos_standard_sdk.utils.SPConstant;
import com.elrazo.hk_saas_pos_standard_sdk.utils.SharedPreferencesHelper;
import com.elrazo.hk_saas_pos_standard_sdk.utils.TLV;
import com.elrazo.hk_saas_pos_standard_sdk.utils.TLVUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/** The rules under the jobs: TLV parsing, amounts, the sign and the voucher counter. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void tlvWithMultiByteTagsAndLongLengths() {
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < 130; i++) {
            value.append("AB");
        }
        // Covers a one-byte length on two-byte tag 5F34, a long-form length on 9F02 and an empty
        // tag 57. It also covers three-byte tag DF8129 with value 010203. For 9F02, 81 says one
        // length byte follows and 82 is 130, which matches the 130 repetitions of AB.
        String hex = "5F340101" + "9F0281" + "82" + value + "5700" + "DF812903010203";
        Map<String, TLV> map = TLVUtil.buildTLVMap(hex);
        assertEquals("01", map.get("5F34").getValue());
        assertEquals(value.toString(), map.get("9F02").getValue());
        assertEquals("", map.get("57").getValue());
        assertEquals("010203", map.get("DF8129").getValue());
        // Rebuilding keeps the long-form length bytes, so the output equals the input slice
        // exactly.
        assertEquals("9F028182" + value, TLVUtil.revertToHexStr(map.get("9F02")));
        // The byte-array overload must find the same tags as the hex-string one.
        assertEquals(map.keySet(), TLVUtil.buildTLVMap(ByteUtil.hexStr2Bytes(hex)).keySet());
        // Tag 5F24 with length 02 and value 2512: only the value comes back.
        assertEquals("2512", TLVUtil.getTLV_v("5F24022512"));
    }

    @Test
    public void amounts() {
        // 0.29 * 100 is 28.999999999999996 in double, so getting 29.00 shows the formatter rounds
        // to two places rather than cutting.
        assertEquals("29.00", FormatterUtil.getCoinFormatterIsCNY(0.29 * 100));
        assertEquals("123456789.00", FormatterUtil.getCoinFormatterIsCNY(1234567.89 * 100));
        // Arith.mul must give exactly 29.0 for the same product, since the delta is 0.
        assertEquals(29.0, Arith.mul(0.29, 100), 0);
        // Only positive amounts with at most two decimals pass; zero, a minus sign, a third
        // decimal and a comma are refused.
        assertTrue(AppUtils.validateAmount("0.01"));
        assertTrue(AppUtils.validateAmount("120"));
        assertFalse(AppUtils.validateAmount("0.00"));
        assertFalse(AppUtils.validateAmount("1.001"));
        assertFalse(AppUtils.validateAmount("-1"));
        assertFalse(AppUtils.validateAmount("1,00"));
    }

    @Test
    public void signIsOverTheSortedNonEmptyParametersAndTheAccessKey() throws Exception {
        // ACCESSKEY is static, so this value stays for later tests in the JVM.
        ParamConfig.ACCESSKEY = "KEY";
        Map<String, String> params = new TreeMap<>();
        params.put("sn", "S1");
        params.put("accessid", "A1");
        // The empty notify_url must be left out. The rest go in key order, with key=ACCESSKEY
        // appended last: accessid=A1&sn=S1&key=KEY.
        params.put("notify_url", "");
        String expected = ByteUtil.bytes2HexStr(MessageDigest.getInstance("MD5").digest("accessid=A1&sn=S1&key=KEY".getBytes("UTF-8")));
        assertEquals(expected, AppUtils.calcSign(params));
    }

    @Test
    public void voucherCounterIsSixDigitsAndWraps() {
        SharedPreferencesHelper sp = SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication());
        // Each call adds one to the stored counter and stores it back, giving 000042 and then
        // 000043. After 999999 it wraps to 000001 rather than 000000.
        sp.put(SPConstant.CARD_PAY_VOUCHER_NO, "000041");
        assertEquals("000042", AppUtils.getConsumeVouCherNo(sp));
        assertEquals("000043", AppUtils.getConsumeVouCherNo(sp));
        sp.put(SPConstant.CARD_PAY_VOUCHER_NO, "999999");
        assertEquals("000001", AppUtils.getConsumeVouCherNo(sp));
    }
}
