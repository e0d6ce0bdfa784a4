/*
 * Adapts the card-check callback stub from the Sunmi payment AIDL into a concrete class whose
 * callbacks all return without doing anything. An instance can be passed wherever a
 * CheckCardCallbackV2 is expected, and a subclass overrides only the card-found or error events it
 * handles.
 */
package com.elrazo.hk_saas_pos_standard_sdk.device.sunmi;

import android.os.Bundle;
import android.os.RemoteException;

import com.sunmi.pay.hardware.aidlv2.readcard.CheckCardCallbackV2;

public class CheckCardCallbackV2Wrapper extends CheckCardCallbackV2.Stub {
    public CheckCardCallbackV2Wrapper() {
    }

    /**
     * 检测到磁条卡
     */
    @Override
    public void findMagCard(Bundle bundle) throws RemoteException {

    }

    /**
     * 检测到IC卡
     * @param atr atr
     */
    @Override
    public void findICCard(String atr) throws RemoteException {

    }

    /**
     * 检测到非接卡
     * @param uuid uuid
     */
    @Override
    public void findRFCard(String uuid) throws RemoteException {

    }

    /**
     * 寻卡出错
     */
    @Override
    public void onError(int code, String message) throws RemoteException {

    }

    /**
     * The Ex variants receive their results packed in a Bundle rather than as separate arguments,
     * and these bodies ignore them as well.
     */
    @Override
    public void findICCardEx(Bundle bundle) throws RemoteException {

    }

    @Override
    public void findRFCardEx(Bundle bundle) throws RemoteException {

    }

    @Override
    public void onErrorEx(Bundle bundle) throws RemoteException {

    }
}
