package com.elrazo.hk_saas_pos_standard_sdk.utils;

import javax.crypto.Cipher;

/**
 * 描述：平台用私钥加密的数据，用平台公钥解密
 */
public class RSAUtils {

    public static byte[] decryptByPrivateKey(byte[] data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(AppUtils.RSA_TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, AppUtils.loadPublicKey(key));
        return cipher.doFinal(data);
    }
}
