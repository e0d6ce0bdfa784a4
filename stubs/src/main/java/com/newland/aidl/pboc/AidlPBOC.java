package com.newland.aidl.pboc;

import android.os.Bundle;
import android.os.RemoteException;

/** Stand-in for the Newland SDK (no device here): only what the project calls. */
public interface AidlPBOC {
    void setExEmv(Bundle params) throws RemoteException;

    void checkCard(Bundle cardParam, AidlCheckCardListener listener) throws RemoteException;

    void startPBOC(int transType, Bundle pbocParam, AidlPBOCListener listener) throws RemoteException;

    void confirmPin(int code, byte[] pin) throws RemoteException;

    void cancelCheckCard() throws RemoteException;

    String readTransData(int tag) throws RemoteException;

    void confirmCardInfo(boolean ok) throws RemoteException;

    void confirmCertInfo(boolean ok) throws RemoteException;

    void importAmount(long amount) throws RemoteException;

    void importOnlineResult(Bundle data) throws RemoteException;

    boolean isExEmv() throws RemoteException;

    void selectApplication(byte[] aid) throws RemoteException;
}
