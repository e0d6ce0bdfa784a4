package com.newland.aidl.pboc;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.List;

/** Stand-in for the Newland SDK (no device here): only what the project calls. */
public interface AidlPBOCListener {
    void onConfirmCardInfo(String cardNo) throws RemoteException;

    void onConfirmCertInfo(String certType, String certInfo) throws RemoteException;

    void onFallback() throws RemoteException;

    void onPbocFinished(int resultCode, Bundle respData) throws RemoteException;

    void onReadECBalance(CardInfo cardInfo) throws RemoteException;

    void onReadECLog(List<EcLog> ecLogs) throws RemoteException;

    void onReadPBOCLog(List<TransferLog> transLogs) throws RemoteException;

    void onRequestAmount() throws RemoteException;

    void onRequestOnline(Bundle b) throws RemoteException;

    void onRequestPinEntry(boolean isOnlinePin, int retryTimes) throws RemoteException;

    void onSelectApplication(AidEntry[] apps) throws RemoteException;

    abstract class Stub implements AidlPBOCListener {
    }
}
