package com.newland.aidl.magcard;

import android.os.RemoteException;

/** Stand-in for the Newland SDK (no device here): only what the project calls. */
public interface AidlMagCard {
    void stopSearch() throws RemoteException;
}
