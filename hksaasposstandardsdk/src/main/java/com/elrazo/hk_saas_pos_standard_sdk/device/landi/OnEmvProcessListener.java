/*
 * Callbacks from LandiEmvProcessor covering card search results, PIN keypad events and the end of
 * the EMV flow.
 */
package com.elrazo.hk_saas_pos_standard_sdk.device.landi;

public interface OnEmvProcessListener{
    void onInput(int len);
    void onConfirm(byte[] data, boolean isNonePin);
    void onCancel();
    void onPinInputError(int err ,String msg);
    void onCheckCardSuccess();
    void onTimeout();
    void onCheckCardError(int iErrorCode, String strErrorMessage);
    void onEmvFinish();
}
