package com.sunmi.pay.hardware.aidlv2.readcard;

import android.os.RemoteException;

/** Stand-in for the Sunmi pay SDK (no device here): only what the project calls. */
public interface ReadCardOptV2 {
    void checkCard(int cardType, CheckCardCallbackV2 callback, int timeout) throws RemoteException;

    void cancelCheckCard() throws RemoteException;

    void cardOff(int cardType) throws RemoteException;
}
