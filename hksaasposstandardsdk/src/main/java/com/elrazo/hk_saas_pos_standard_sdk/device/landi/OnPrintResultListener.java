package com.elrazo.hk_saas_pos_standard_sdk.device.landi;

/**
 * Print outcome; a failure carries an error code and reason.
 */
public interface OnPrintResultListener {
    /**
     * 打印成功
     */
    void printSuccess();
    /**
     * 打印失败
     * @param error 错误码
     * @param errorInfo 错误原因
     */
    void printFail(int error, String errorInfo);
}
