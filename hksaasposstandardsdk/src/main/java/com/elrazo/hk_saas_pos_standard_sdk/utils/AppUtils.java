package com.elrazo.hk_saas_pos_standard_sdk.utils;

import com.elrazo.hk_saas_pos_standard_sdk.http.ParamConfig;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;

/**
 * 描述：加密、签名、金额校验与凭证号
 */
public class AppUtils {

    public static final String RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    public static PublicKey loadPublicKey(String key) throws Exception {
        X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64Utils.decode(key));
        return KeyFactory.getInstance("RSA").generatePublic(spec);
    }

    public static byte[] encryptData(byte[] data, PublicKey publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(data);
    }

    /**
     * 签名：按键排序的 key=value&... 后接 &key=accesskey，取 MD5 大写十六进制
     */
    public static String calcSign(Map<String, String> params) {
        String toBeSign = StringUtil.getToBeSign(new TreeMap<String, Object>(params)) + "&key=" + ParamConfig.ACCESSKEY;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            return ByteUtil.bytes2HexStr(md5.digest(toBeSign.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 金额（元）：大于 0，最多两位小数
     */
    public static boolean validateAmount(String amount) {
        return amount != null && amount.matches("\\d+(\\.\\d{1,2})?")
                && new BigDecimal(amount).signum() > 0;
    }

    /**
     * 凭证号：六位，每次取号加一，999999 之后回到 000001
     */
    public static synchronized String getConsumeVouCherNo(SharedPreferencesHelper sp) {
        int voucherNo = Integer.parseInt(sp.get(SPConstant.CARD_PAY_VOUCHER_NO, "0")) % 999999 + 1;
        String value = String.format(java.util.Locale.US, "%06d", voucherNo);
        sp.put(SPConstant.CARD_PAY_VOUCHER_NO, value);
        return value;
    }
}
