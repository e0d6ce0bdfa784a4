package com.sunmi.pay.hardware.aidlv2.pinpad;

import android.os.RemoteException;

/** Stand-in for the Sunmi pay SDK (no device here): only what the project calls. */
public interface PinPadListenerV2 {
    void onPinLength(int len) throws RemoteException;

    void onConfirm(int status, byte[] pinBlock) throws RemoteException;

    void onCancel() throws RemoteException;

    void onError(int code) throws RemoteException;

    abstract class Stub implements PinPadListenerV2 {
    }
}
