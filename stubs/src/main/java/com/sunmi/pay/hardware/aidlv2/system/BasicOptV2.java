package com.sunmi.pay.hardware.aidlv2.system;

import android.os.RemoteException;

/** Stand-in for the Sunmi pay SDK (no device here): only what the project calls. */
public interface BasicOptV2 {
    String getSysParam(String key) throws RemoteException;

    int setSysParam(String key, String value) throws RemoteException;

    int buzzerOnDevice(int count, int frequency, int duration, int interval) throws RemoteException;
}
