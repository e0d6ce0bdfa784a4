package com.elrazo.hk_saas_pos_standard_sdk.base;

import java.util.Map;

/**
 * 描述：sdk 回调接口
 */
public interface HkSdkCallback {


    /**
     * 错误回调
     *
     * @param errorCode 错误码
     * @param errorMsg  错误信息
     */
    void onError(String errorCode, String errorMsg);

    /***
     * 设备签到成功
     */
    void onInitSuccess();

    /***
     * 服务器签到成功
     */
    void onSignInSuccess();

    /***
     * 商户绑定信息回调
     * @param merchantInfo 商户信息
     */
    void onGetMerchantInfo(Map<String, Object> merchantInfo);

    /**
     * mpos消费回调
     *
     * @param resultDesc 结果下
     */
    void onConsumeSuccess(String resultDesc);

    /**
     * mpos撤销回调
     *
     * @param resultDesc 结果下
     */
    void onRevokeSuccess(String resultDesc);

    /**
     * mpos退货回调
     *
     * @param resultDesc 结果下
     */
    void onRefundSuccess(String resultDesc);

    /****
     * 交易查询结果回调
     * @param resultDesc json
     */
    void onGetCardPayDetail(String resultDesc);

    /**
     * 密文回调
     *
     * @param secret 密文
     */
    void onGetSecretText(String secret);

    /**
     * 三联上传成功
     */
    void onTicketUploadSuccess();

    /***
     * 小票打印成功
     */
    void onTicketPrintSuccess();

}
