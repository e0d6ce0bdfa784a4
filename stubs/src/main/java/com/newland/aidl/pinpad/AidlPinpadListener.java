package com.newland.aidl.pinpad;

import android.os.RemoteException;

/** Stand-in for the Newland SDK (no device here): only what the project calls. */
public interface AidlPinpadListener {
    void onPinRslt(byte[] data) throws RemoteException;

    void onKeyDown(int len, int key) throws RemoteException;

    void onError(int errCode, String message) throws RemoteException;

    void onCancel() throws RemoteException;

    abstract class Stub implements AidlPinpadListener {
    }
}
