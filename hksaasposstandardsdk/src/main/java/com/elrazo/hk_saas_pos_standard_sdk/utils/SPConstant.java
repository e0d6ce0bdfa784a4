/*
 * Collects string constants used as keys for terminal, merchant, login and feature-switch values.
 * The class holds no state, and any code that writes a value and any code that reads it must use
 * the same key text, which is case-sensitive.
 */
package com.elrazo.hk_saas_pos_standard_sdk.utils;

public class SPConstant {

    /**
     * 刷卡支付凭证号码
     */
    public static final String CARD_PAY_VOUCHER_NO = "cardPayVoucherNo";

    /**
     * 刷卡支付批次号
     */
    public static final String CARD_PAY_BATCH_NO = "cardPayBatchNo";

    /**
     * 登录用户信息
     */
    public static final String USERINFO = "userInfo";

    /**
     * pos终端主密钥信息
     */
    public static final String TMKINFO = "tmkInfo";

    /**
     * pos终端签到信息
     */
    public static final String SIGNINFO = "signInfo";

    /**
     * pos云接口 accessid
     */
    public static final String ACCESSID = "accessid";

    /**
     * pos云接口 accesskey
     */
    public static final String ACCESSKEY = "accesskey";

    /**
     * pos云apk版本
     */
    public static final String VersionName = "versionname";


    /**
     * pos设备厂商
     */
    public static final String deviceFirm = "deviceFirm";

    /**
     * pos设备公钥
     */
    public static final String devicePubKey = "devicePubKey";

    /**
     * pos的storeId
     */
    public static final String StoreId = "storeId";

    /**
     * 小程序免密支付 收银员token
     */
    public static final String MINI_TOKEN = "mtoken";

    /**
     * 语音播报开关
     */
    public static final String Voice = "voice";

    /**
     * 设置欠费显示
     */
    public static final String SETDEBT = "setdebt";

    /**
     * 是否允许日结
     */
    public static final String ISSHIFT = "ishift";

    /**
     * 是否允许扫码交易
     */
    public static final String ISTRADE = "isTrade";


    /**
     * 是否打印门贴
     */
    public static final String isPrintSitker = "isprintsitker";

    /**
     * This key has no doc comment. Its value is the lowercase string shown, like the is-prefixed
     * keys next to it.
     */
    public static final String isPrelicense = "isprelicense";

    /**
     * 是否只打印对联
     */

    public static final String isOnlyCouplet = "isonlycouplet";

    /**
     * 是否显示商户名称
     */

    public static final String isVisiMerchName = "isvisimerchname";

    /**
     * 电子小票打印开关
     */
    public final static String YunPrint = "yunprint";

    /**
     * 获取远程播报内容开关
     */
    public final static String YunBobao = "yunbobao";

    /**
     * The constant name and its value differ, so look this key up as "remark", or better, through
     * the constant.
     */
    public final static String TRADEREMARK = "remark";

    /**
     * From here to the end the values are uppercase and equal to their constant names, unlike the
     * lowercase or camel-case keys above. A key typed by hand in the wrong case will not match.
     */
    public final static String PN = "PN";

    public final static String MCHERUSERID = "MCHERUSERID";

    public final static String MERCH_NO = "MERCH_NO";

    public final static String MERCH_NAME = "MERCH_NAME";

    public final static String MERCH_SHORT_NAME = "MERCH_SHORT_NAME";

    public final static String SHOP_NAME = "SHOP_NAME";

    public final static String TERMINAL_SN = "TERMINAL_SN";

}
