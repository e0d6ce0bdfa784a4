package com.newland.aidl.pboc;

import android.os.Bundle;
import android.os.RemoteException;

/** Stand-in for the Newland SDK (no device here): only what the project calls. */
public interface AidlCheckCardListener {
    void onTimeout() throws RemoteException;

    void onFindRFCard() throws RemoteException;

    void onFindMagCard(Bundle bundle) throws RemoteException;

    void onFindICCard() throws RemoteException;

    void onError(int reason, String message) throws RemoteException;

    void onCancel() throws RemoteException;

    abstract class Stub implements AidlCheckCardListener {
    }
}
