/*
 * Holds the HTTP endpoint addresses for the SDK as static string constants, built once by joining
 * a base host and a path. Three bases are used: a fixed host for the older bank-card and scan-pay
 * paths, a second host that can be overridden by the "hksdk.server" system property, and a
 * merchant host for query templates. The templates carry positional placeholders such as %1$s and
 * are meant to be filled with String.format in placeholder order. Package-private fields can only
 * be read inside this http package, while the public ones are also reachable from outside it.
 */
package com.elrazo.hk_saas_pos_standard_sdk.http;

import android.os.Environment;

import java.io.File;

/**
 * Only static members are declared, so callers use the fields directly and never need an instance.
 */
public class UrlConfig {
    /**
     * Resolved during class initialization, so touching any field here, even a URL, also queries
     * external storage. The trailing separator lets callers append a file name directly. The field
     * is public and not final, so outside code can reassign it.
     */
    public static String path1 = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator;
    /**
     * A literal joined with other literals forms a compile-time constant, so this host and every
     * path built from it are folded into the classes that read them when they are compiled.
     */
    final static String base_header = "https://203.0.113.10:7021";
    /**
     * Everything from here down to QueryCardPayDetail hangs off base_header, so changing that one
     * value moves the whole group together.
     */
    final static String PassiveScanPay = base_header+"/thirdparty/api/trade/pay/passivePay";
    final static String RefundPassiveScanPay = base_header+"/thirdparty/api/trade/pay/refund";
    final static String QueryPassiveScanPay = base_header+"/thirdparty/api/trade/pay/query";
    /**
     * Differs from QueryPassiveScanPay only in its /thirdpos prefix instead of /thirdparty, and
     * the same pairing holds for the refund paths, so the two sets are easy to confuse.
     */
    final static String QueryScanPay = base_header+"/thirdpos/api/trade/pay/query";
    final static String RefundScanPay = base_header+"/thirdpos/api/trade/pay/refund";
    final static String RefundQueryScanPay = base_header+"/thirdpos/api/trade/pay/refundQuery";
    final static String QueryTerminalSn = base_header+"/thirdparty/bankapi/auth/queryTerminalSn";
    final static String GetTmk = base_header+"/thirdparty/bankapi/auth/getTmk";
    final static String SignIn = base_header+"/thirdparty/bankapi/auth/signin";
    final static String Consume = base_header+"/thirdparty/bankapi/pay/consume";
    final static String Revoke = base_header+"/thirdparty/bankapi/pay/revokeConsume";
    /**
     * The four pre-authorization paths sit under /thirdpos, while consume, revoke, balance and
     * refund above and below use /thirdparty.
     */
    final static String PreAuthorize = base_header+"/thirdpos/bankapi/pay/preAuthorize";
    final static String PreAuthorizeFinish = base_header+"/thirdpos/bankapi/pay/preAuthorizeFinish";
    final static String PreAuthorizeRevoke = base_header+"/thirdpos/bankapi/pay/preAuthorizeRevoke";
    final static String PreAuthorizeFinishRevoke = base_header+"/thirdpos/bankapi/pay/preAuthorizeFinishRevoke";
    final static String Balance = base_header+"/thirdparty/bankapi/pay/balance";
    final static String RefundCardPay = base_header+"/thirdparty/bankapi/pay/refund";
    final static String QueryCardPayDetail = base_header+"/thirdparty/bankapi/pay/query";
    /**
     * Public and not final, so outside code can point it elsewhere at runtime. The trailing slash
     * lets relative paths be appended without adding a separator.
     */
    public static String H5_BASE_URL =  "https://h5.example/";
    /**
     * Not final, so the templates built from it are computed during class initialization rather
     * than folded at compile time. Nothing in this class reassigns it.
     */
    private static String BASE_URL2 = "https://merchant.example";
    /**
     * Read once when the class initializes, with the fixed default used when the property is
     * unset. The property must be set before the first access to this class. For example, setting
     * hksdk.server to a host H beforehand makes SignIn2 equal H followed by
     * "/api/v1/terminal/auth/signin". Changing the property afterwards has no effect on any field.
     */
    final static String base_header2 = System.getProperty("hksdk.server", "https://203.0.113.20:8080");
    /**
     * Built on base_header2 under a /test path, unlike the /api/v1 paths that follow.
     */
    final static String asyncnotifyUrl = base_header2+"/test/v1/async/notify";//异步通知
    //accessid下载
    final static String accessidDownload2 = base_header2+"/api/v1/params-init/download";
    //终端鉴权
    public final static String QueryTerminalSn2 = base_header2+"/api/v1/terminal/auth/queryterminalsn";
    /**
     * Names ending in 2 below mostly mirror the base_header group, but use base_header2 with
     * lowercase /api/v1 paths.
     */
    final static String SendICCID = base_header2+"/api/v1/terminal-triple/sendIccid";//发送sim卡ICCID
    final static String GetTmk2 = base_header2+"/api/v1/terminal/auth/gettmk";//GetTmk
    final static String SignIn2= base_header2+"/api/v1/terminal/auth/signin";//签到
    final static String Consume2= base_header2+"/api/v1/pay/bankcard/consume";//消费
    final static String Revoke2= base_header2+"/api/v1/pay/bankcard/revokeconsume";//消费撤销
    final static String RefundCardPay2 = base_header2+"/api/v1/pay/bankcard/refund";//刷卡退款交易
    final static String QueryCardPayDetail2 = base_header2+"/api/v1/pay/bankcard/query";//刷卡支付查询
    //汇聚码对接
    final static String PassiveScanPay2= base_header2+"/api/v1/pay/polymeric/passivepay";//扫码支付
    /**
     * Pre-authorization through the polymeric code channel. Its revoke and finish counterparts
     * follow further down under the pre-auth path.
     */
    final static String preAuthPassiveScanPay2= base_header2+"/api/v1/pay/pre-auth/passivepay";//汇聚下预授权(微信/支付宝 条码)
    /**
     * The uniqr paths are a separate channel from the polymeric ones and have their own pay,
     * refund, query and activepay endpoints.
     */
    final static String UnionPayScanPay = base_header2+"/api/v1/pay/uniqr/passivepay";//扫码支付
    final static String RevokeUnionPayScanPay = base_header2+"/api/v1/pay/uniqr/refund";//扫码撤销
    final static String RefundPassiveScanPay2= base_header2+"/api/v1/pay/polymeric/refund";//扫码退款交易
    final static String preAuthRevokePassiveScanPay2= base_header2+"/api/v1/pay/pre-auth/revoke";//汇聚下预授权撤销(微信/支付宝 条码)
    final static String preAuthFinishPassiveScanPay2= base_header2+"/api/v1/pay/pre-auth/finish";//汇聚下预授权完成(微信/支付宝 条码)
    final static String Balance2= base_header2+"/api/v1/pay/bankcard/balance";//银行卡余额查询
    final static String QueryPassiveScanPay2= base_header2+"/api/v1/pay/polymeric/query";//扫码支付查询
    final static String QueryUnionPayCodePay2= base_header2+"/api/v1/pay/uniqr/query";//银联二维码
    //终端绑定同步商家信息
    final static String MerchantTerminalBind =  base_header2+"/api/v1/merchant-terminal/bind";//同步绑定商家信息
    //查询商户信息
    final static String MerchnoQueryBind =  base_header2+"/api/v1/account/balance_query";//查询商户信息
    //图片上传
    final static String PostImageasync = base_header2+"/api/v1/receipt/imageasync";//图片上传
    /**
     * The refund-query endpoint for the polymeric channel, kept apart from its pay, refund and
     * query siblings.
     */
    final static String RefundQueryPassiveScanPay2= base_header2+"/api/v1/pay/polymeric/refundquery";//扫码退款查询
    //活跃码
    final static String AliActivePay = base_header2+"/api/v1/pay/ali/activepay";//sdk活跃码
    final static String WxActivePay = base_header2+"/api/v1/pay/wx/activepay";//sdk活跃码
    final static String UnionActivePay = base_header2+"/api/v1/pay/uniqr/activepay";//sdk活跃码
    final static String polymericActivePay = base_header2+"/api/v1/pay/polymeric/activepay";//汇聚活跃码
    //数据中心
    public final static String QueryCurrentCount =  base_header2+"/api/v1/shift/manage/classify/queryCurrentCount";//查询当前统计
    public final static String QueryShiftCount =  base_header2+"/api/v1/shift/manage/classify/queryShiftCount";//查询当前班次对账详情
    public final static String ShiftSignOut =  base_header2+"/api/v1/shift/manage/signOut";//班次签退交接
    public final static String QueryHistoryCount =  base_header2+"/api/v1/shift/manage/classify/queryHistoryCount";//历史班次统计

    //预授权
    final static String PRELICENSING_DOING = base_header2+"/api/v1/pay/bankcard/pre-auth";//刷卡预授权接口
    /**
     * Bank-card pre-authorization on base_header2, parallel to the PreAuthorize fields on
     * base_header.
     */
    final static String PRELICENSING_DONE = base_header2+"/api/v1/pay/bankcard/pre-auth-finish";//刷卡预授权完成接口
    final static String PRELICENSING_REVOKE = base_header2+"/api/v1/pay/bankcard/pre-auth-revoke";//刷卡预授权撤销接口
    final static String PRELICENSING_DONE_REVOKR = base_header2+"/api/v1/pay/bankcard/pre-auth-finish-revoke";//刷卡预授权完成撤销接口
    /**
     * 查询交易流水
     */
    public static final String GETQUERYRANGE = BASE_URL2 + "/merchant-server/trade-record/query-range?startDate=%1$s&endDate=%2$s&startTime=%3$s&endTime=%4$s&terminalType=%5$s&payType=%6$s&payMode=%7$s&tradeStatus=%8$s&tradeNo=%9$s&storeId=%10$s&page=%11$s&rows=%12$s&queryPns=%13$s&queryAmount=%14$s";
    /**
     * 终端列表
     */
    public static final String GETTERMINALLIST = BASE_URL2 + "/merchant-server/terminal/get-terminal-list?updateStartTime=2010-01-01&updateEndTime=2030-01-01&queryType=&page=1&rows=10000&storeId=%1$s";
    /**
     * 应用获取枚举
     */
    public static final String GETDICTIONARYENUM = BASE_URL2 + "/merchant-server/common/dictionary/getDictionaryEnum?dicType=%1$s";
    /**
     * 收银员列表查询
     */
    public static final String GETCASHIER = BASE_URL2 + "/merchant-server/cashier/listCombobox?storeId=%1$s";

    /**
     * 按交易日期查看交易
     */
    public static final String GETTRADEDATE = BASE_URL2 + "/merchant-server/trade-record/trade-date?page=%1$s&rows=%2$s&payType=%3$s&payMode=%4$s&storeId=%5$s&pn=%6$s";

    /**
     * 交易日期设置
     */
    public static final String TRADEDATESET = BASE_URL2 + "/merchant-server/terminal/trade-date-setting?pn=%1$s&dayLimit=%2$s";
    /**
     * 交易日期查询
     */
    public static final String TRADEDATESETQUERY = BASE_URL2 + "/merchant-server/terminal/trade-date-query?pn=%1$s";

    /**
     * 员工列表
     */
    public static final String GETSTAFFLIST = BASE_URL2 + "/merchant-server/staff/list-by-sn?sn=%1$s&type=%2$s";


    /**
     * 登录查询
     */
    public static final String LOGINNOTPASS = BASE_URL2 + "/merchant-server/app/user/login-not-pass-pos?outUserId=%1$s";


    /**
     * 支付成功查询交易流水
     */
    public static final String QUERYTRADERECORD = BASE_URL2 + "/merchant-server/trade-record/Purchase/query-by-id?id=%1$s";

    /**
     * 推送服务
     */
    public static final String PUSH = BASE_URL2 + "/push/active";

    /**
     * 收银员信息查询（包含已删除）
     */
    public static final String CASHIERLIST = BASE_URL2 + "/merchant-server/cashier/listDetails?storeId=%1$s";

    /**
     * 新增交换收银员
     */
    public static final String SAVEORUPDATE = BASE_URL2 + "/merchant-server/cashier/saveOrUpdate?id=%1$s&storeId=%2$s&userId=%3$s&name=%4$s";


    /**
     * 手动交接班 自动增加收银员
     */
    public static final String ADDBYCHANGESHIFTS = BASE_URL2 + "/merchant-server/cashier/addByChangeShifts?cashierId=%1$s&terminalId=%2$s&storeId=%3$s";

    /**
     * Takes five positional arguments in this order: pn, merch_no, userid, cashier_id,
     * signOutUserId. String.format inserts them unescaped, so values with & or spaces must be
     * encoded first. Passing fewer arguments throws MissingFormatArgumentException, and extra ones
     * are ignored. Unlike the nearby templates, it is built on base_header2 rather than BASE_URL2.
     */
    public static final String signBind = base_header2 + "/api/v1/shift/manage/pos/signBind?pn=%1$s&merch_no=%2$s&userid=%3$s&cashier_id=%4$s&signOutUserId=%5$s";

    /**
     * For example, String.format(INVOICING, "T1", "M1", "100") ends in
     * "invoicing?trade_no=T1&merch_no=M1&amount=100". Argument order must match the placeholder
     * numbers, and the amount is inserted as given, with no formatting.
     */
    public static final String INVOICING = base_header2+"/api/v1/electronic-invoice/invoicing?trade_no=%1$s&merch_no=%2$s&amount=%3$s";

    /**
     * 获取是否已经换班的终端列表
     */
    public static final String LISTTERMINALS = BASE_URL2 + "/merchant-server/cashier/listTerminals?storeId=%1$s&isChangeShifts=%2$s";

    /**
     * 在手动换班的操作界面删除终端
     */
    public static final String DELSHIFTSTERMINAL = BASE_URL2 + "/merchant-server/cashier/delShiftsTerminal?cashierId=%1$s&terminalId=%2$s&storeId=%3$s";

    /**
     * 收银员信息解绑终端
     */
    public static final String DELCASHIER = BASE_URL2 + "/merchant-server/cashier/del?cashierId=%1$s&terminalId=%2$s&storeId=%3$s";

    /**
     * 收银员信息绑定被移除的终端
     */
    public static final String CASHIERADD = BASE_URL2 + "/merchant-server/cashier/add?cashierId=%1$s&terminalIds=%2$s&storeId=%3$s";

    /**
     * 验证密码
     */
    public static final String CHECKPASSWORD = BASE_URL2 + "/merchant-server/trade/checkPassWord?passWord=%1$s";

    /**
     * 验证密码修改密码
     */
    public static final String CHECKPASSWORD2 = BASE_URL2 + "/merchant-server/password/check?id=%1$s&passWord=%2$s";

    /**
     * 查询商家信息
     */
    public static final String MERCHPREAUTHINF = BASE_URL2 + "/merchant-server/merchant/merch-preauth-inf";
    /**
     * 预授权详情
     */
    public static final String PRELICENSEDETAIL = BASE_URL2 + "/merchant-server/trade-record/wx-prequth-query-detail?id=%1$s";
    /**
     * 微信预授权查询列表
     */
    public static final String PRELICENSELIST = BASE_URL2 + "/merchant-server/trade-record/preauth-order-query?rows=%1$s&page=%2$s&storeId=%3$s&queryPns=%4$s&cashierId=%5$s";
    /**
     * 设置备注
     */
    public static final String UPDATEREMARK = BASE_URL2 + "/merchant-server/trade-record/save-update-remark";
    /**
     * 查询商家信息
     */
    public static final String MERCHANTDETAIL = BASE_URL2 + "/merchant-server/merchant/detail";
    /**
     * 查询微信订单详情
     */
    public static final String WXQUERYBYID = BASE_URL2 + "/merchant-server/trade-record/wx-query-by-id?id=%1$s&payMode=%2$s";

    /**
     * 退款获取密钥（验签）
     */
    public static final String GETREFUND = BASE_URL2 + "/merchant-server/trade/getrefund";

    /**
     * 退款接口
     */
    public static final String REFUND = BASE_URL2 + "/merchant-server/trade/refund";
    /**
     * 汇总查询
     */
    public static final String TOTALQUERY = BASE_URL2 + "/merchant-server/total-record/total-query?startTime=%1$s&endTime=%2$s&totalType=%3$s&queryParams=%4$s";

}
