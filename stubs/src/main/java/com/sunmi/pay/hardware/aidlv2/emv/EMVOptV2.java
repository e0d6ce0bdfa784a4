package com.sunmi.pay.hardware.aidlv2.emv;

import android.os.Bundle;
import android.os.RemoteException;

/** Stand-in for the Sunmi pay SDK (no device here): only what the project calls. */
public interface EMVOptV2 {
    void initEmvProcess() throws RemoteException;

    int setTlvList(int opCode, String[] tags, String[] values) throws RemoteException;

    /** Loads one AID parameter (TLV hex, 9F06 first). */
    int addAid(String aidTlv) throws RemoteException;

    /** Loads one CA public key (TLV hex). */
    int addCapk(String capkTlv) throws RemoteException;

    void transactProcessEx(Bundle bundle, EMVListenerV2 listener) throws RemoteException;

    int getTlv(int opCode, String tag, byte[] out) throws RemoteException;

    int getTlvList(int opCode, String[] tags, byte[] out) throws RemoteException;

    void importAppSelect(int index) throws RemoteException;

    void importAppFinalSelectStatus(int status) throws RemoteException;

    void importCardNoStatus(int status) throws RemoteException;

    void importPinInputStatus(int pinType, int inputResult) throws RemoteException;

    void importSignatureStatus(int status) throws RemoteException;

    int importOnlineProcStatus(int status, String[] tags, String[] values, byte[] out) throws RemoteException;

    void importDataExchangeStatus(int status) throws RemoteException;

    void importTermRiskManagementStatus(int status) throws RemoteException;

    void importPreFirstGenACStatus(int status) throws RemoteException;

    void importDataStorage(String[] tags, String[] values) throws RemoteException;
}
