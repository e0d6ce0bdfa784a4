package com.newland.aidl.pinpad;

import android.os.Bundle;
import android.os.RemoteException;

/** Stand-in for the Newland SDK (no device here): only what the project calls. */
public interface AidlPinpad {
    void startPininput(Bundle pinParam, AidlPinpadListener listener) throws RemoteException;

    void initPinpad(Bundle param) throws RemoteException;

    TusnData getTusnInfo(String random) throws RemoteException;

    void setKeyAlgorithm(int algorithm) throws RemoteException;

    void setTEKIndex(int index) throws RemoteException;

    boolean loadTEK(byte[] key, byte[] kcv) throws RemoteException;

    boolean loadTMKByTEK(int tmkIndex, byte[] key, byte[] kcv) throws RemoteException;

    boolean loadWorkKey(int keyType, int tmkIndex, int wkIndex, byte[] key, byte[] kcv) throws RemoteException;

    byte[] calcMAC(int algorithm, int keyIndex, byte[] data, byte[] iv) throws RemoteException;
}
