package com.sunmi.pay.hardware.aidlv2.readcard;

import android.os.Bundle;
import android.os.RemoteException;

/** Stand-in for the Sunmi pay SDK (no device here): only what the project calls. */
public interface CheckCardCallbackV2 {
    void findMagCard(Bundle bundle) throws RemoteException;

    void findICCard(String atr) throws RemoteException;

    void findRFCard(String uuid) throws RemoteException;

    void onError(int code, String message) throws RemoteException;

    void findICCardEx(Bundle bundle) throws RemoteException;

    void findRFCardEx(Bundle bundle) throws RemoteException;

    void onErrorEx(Bundle bundle) throws RemoteException;

    abstract class Stub implements CheckCardCallbackV2 {
    }
}
