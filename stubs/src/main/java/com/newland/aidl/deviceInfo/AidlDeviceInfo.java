package com.newland.aidl.deviceInfo;

import android.os.RemoteException;

/** Stand-in for the Newland SDK (no device here): only what the project calls. */
public interface AidlDeviceInfo {
    String getTUSN() throws RemoteException;
}
