package com.newland.aidl.printer;

import android.os.RemoteException;

/** Stand-in for the Newland SDK (no device here): only what the project calls. */
public interface AidlPrinterListener {
    void onFinish() throws RemoteException;

    void onError(int error, String message) throws RemoteException;

    abstract class Stub implements AidlPrinterListener {
    }
}
