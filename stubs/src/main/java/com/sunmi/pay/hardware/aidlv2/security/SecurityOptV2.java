package com.sunmi.pay.hardware.aidlv2.security;

import android.os.RemoteException;

/** Stand-in for the Sunmi pay SDK (no device here): only what the project calls. */
public interface SecurityOptV2 {
    int getTUSNEncryptData(String random, byte[] dataOut) throws RemoteException;

    int savePlaintextKey(int keyType, byte[] key, byte[] checkValue, int keyAlgType, int keyIndex) throws RemoteException;

    int saveCiphertextKey(int keyType, byte[] key, byte[] checkValue, int encryptIndex, int keyAlgType, int keyIndex)
            throws RemoteException;

    int calcMac(int keyIndex, int macType, byte[] dataIn, byte[] dataOut) throws RemoteException;
}
