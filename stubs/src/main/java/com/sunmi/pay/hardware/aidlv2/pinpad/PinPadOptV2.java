package com.sunmi.pay.hardware.aidlv2.pinpad;

import android.os.RemoteException;

import com.sunmi.pay.hardware.aidlv2.bean.PinPadConfigV2;

/** Stand-in for the Sunmi pay SDK (no device here): only what the project calls. */
public interface PinPadOptV2 {
    String initPinPad(PinPadConfigV2 config, PinPadListenerV2 listener) throws RemoteException;
}
