package com.newland.aidl.deviceService;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;

import com.newland.aidl.deviceInfo.AidlDeviceInfo;
import com.newland.aidl.magcard.AidlMagCard;
import com.newland.aidl.pboc.AidlCheckCardListener;
import com.newland.aidl.pboc.AidlPBOC;
import com.newland.aidl.pboc.AidlPBOCListener;
import com.newland.aidl.pinpad.AidlPinpad;
import com.newland.aidl.pinpad.AidlPinpadListener;
import com.newland.aidl.pinpad.TusnData;
import com.newland.aidl.printer.AidlPrinter;
import com.newland.aidl.printer.AidlPrinterListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import pos.standin.Card;
import pos.standin.Crypto;
import pos.standin.KeyStore;
import pos.standin.Pos;

/**
 * Stand-in for the Newland SDK (no device here): the device service of a simulated terminal and
 * the one entry point, connect(), that hands it out. Its reader presents pos.card, its PIN pad
 * answers from pos.pin, its PBOC kernel runs the IC and contactless flow on chip data built from
 * that card, and its printer writes to pos.printer.out. Callbacks arrive on the main thread.
 */
public interface AidlDeviceService {

    AidlPBOC getPBOC() throws RemoteException;

    AidlPinpad getPinpad() throws RemoteException;

    AidlPrinter getPrinter() throws RemoteException;

    AidlDeviceInfo getDeviceInfo() throws RemoteException;

    AidlMagCard getMagCardReader() throws RemoteException;

    /** Binds the device service; null when it cannot be reached. */
    static AidlDeviceService connect(Context context) {
        return context == null ? null : Device.INSTANCE;
    }
}

class Device implements AidlDeviceService {
    static final Device INSTANCE = new Device();
    static final String TUSN = "00000302NL000001";
    private final Pboc pboc = new Pboc();
    private final Pinpad pinpad = new Pinpad();

    @Override
    public AidlPBOC getPBOC() {
        return pboc;
    }

    @Override
    public AidlPinpad getPinpad() {
        return pinpad;
    }

    @Override
    public AidlPrinter getPrinter() {
        return new Printer();
    }

    @Override
    public AidlDeviceInfo getDeviceInfo() {
        return () -> TUSN;
    }

    @Override
    public AidlMagCard getMagCardReader() {
        return pboc::cancelCheckCard;
    }
}

class Pboc implements AidlPBOC {
    private int session;
    private Card card;
    private Map<String, String> data = new HashMap<>();
    private Bundle terminal = new Bundle();
    private AidlPBOCListener listener;

    private void post(Pos.RemoteCall call) {
        postDelayed(call, 0);
    }

    private synchronized void postDelayed(Pos.RemoteCall call, long millis) {
        int current = session;
        Pos.postRemote(() -> {
            synchronized (this) {
                if (current != session) {
                    return;
                }
            }
            call.run();
        }, millis);
    }

    @Override
    public void setExEmv(Bundle params) {
    }

    @Override
    public void checkCard(Bundle cardParam, AidlCheckCardListener checkCardListener) {
        Card presented = Pos.card();
        synchronized (this) {
            card = presented;
            listener = null;
        }
        postDelayed(() -> {
            if (presented == null) {
                checkCardListener.onTimeout();
            } else if (presented.isMagnetic()) {
                Bundle bundle = new Bundle();
                bundle.putString("PAN", presented.pan);
                bundle.putString("TRACK2", presented.track2);
                bundle.putString("TRACK3", "");
                bundle.putString("EXPIRED_DATE", presented.expiry);
                bundle.putString("SERVICE_CODE", presented.serviceCode);
                checkCardListener.onFindMagCard(bundle);
            } else if (presented.isContactless()) {
                checkCardListener.onFindRFCard();
            } else {
                checkCardListener.onFindICCard();
            }
        }, presented == null ? cardParam.getInt("timeout") * 1000L : 0);
    }

    @Override
    public void startPBOC(int transType, Bundle pbocParam, AidlPBOCListener pbocListener) {
        terminal = pbocParam;
        listener = pbocListener;
        data = card.chipData(pbocParam.getInt("transAmount"), card.aid(Arrays.asList()));
        post(() -> pbocListener.onConfirmCardInfo(card.pan));
    }

    @Override
    public void confirmCardInfo(boolean ok) {
        AidlPBOCListener current = listener;
        if (ok && card.expired()) {
            listener = null;
            Bundle finished = new Bundle();
            finished.putString("ERRORMSG", "card expired, declined offline");
            post(() -> current.onPbocFinished(3, finished));
        } else if (ok) {
            post(() -> current.onRequestPinEntry(true, 3));
        }
    }

    /** 3 after a PIN result goes online; 1 after an error or cancel ends the flow. */
    @Override
    public synchronized void confirmPin(int code, byte[] pin) {
        AidlPBOCListener current = listener;
        if (current == null) {
            return;
        }
        if (code != 3) {
            listener = null;
            return;
        }
        Bundle online = new Bundle();
        online.putInt("RESULT_CODE", 1);
        online.putString("ARQC_TLV", Card.tlv(data, Card.ARQC_TAGS));
        online.putString("REVERSAL_TLV", Card.tlv(data, Card.REVERSAL_TAGS));
        post(() -> current.onRequestOnline(online));
    }

    @Override
    public void importOnlineResult(Bundle result) {
        AidlPBOCListener current = listener;
        listener = null;
        Bundle finished = new Bundle();
        boolean approved = "00".equals(result.getString("responseCode"));
        finished.putString("RESULT_TLV", result.getString("field55"));
        finished.putString("ERRORMSG", approved ? "" : "declined " + result.getString("responseCode"));
        post(() -> current.onPbocFinished(approved ? 2 : 3, finished));
    }

    @Override
    public synchronized void cancelCheckCard() {
        session++;
        listener = null;
    }

    @Override
    public String readTransData(int tag) {
        switch (tag) {
            case 0x9F1C:
                return terminal.getString("terminalID");
            case 0x9F16:
                return terminal.getString("merchantID");
            case 0x9F4E:
                return terminal.getString("merchantName");
            default:
                return data.get(String.format("%X", tag));
        }
    }

    @Override
    public void confirmCertInfo(boolean ok) {
    }

    @Override
    public void importAmount(long amount) {
    }

    @Override
    public boolean isExEmv() {
        return false;
    }

    @Override
    public void selectApplication(byte[] aid) {
    }
}

class Pinpad implements AidlPinpad {
    private final KeyStore keys = new KeyStore();
    private int tekIndex;

    @Override
    public void startPininput(Bundle pinParam, AidlPinpadListener pinListener) {
        String pin = Pos.pin();
        int keyIndex = pinParam.getInt("pinKeyIndex");
        String pan = pinParam.getString("pan");
        Pos.postRemote(() -> {
            if (Pos.pinCancelled()) {
                pinListener.onCancel();
            } else if (pin.isEmpty()) {
                pinListener.onPinRslt(null);
            } else if (keys.get(keyIndex) == null) {
                pinListener.onError(-1, "PIN key not loaded");
            } else {
                pinListener.onKeyDown(pin.length(), 42);
                pinListener.onPinRslt(keys.pinBlock(keyIndex, pin, pan));
            }
        }, 0);
    }

    @Override
    public void initPinpad(Bundle param) {
    }

    @Override
    public TusnData getTusnInfo(String random) {
        return new TusnData(Device.TUSN, Crypto.hex(Crypto.deviceSecret(Device.TUSN, random)).substring(0, 16));
    }

    @Override
    public void setKeyAlgorithm(int algorithm) {
    }

    @Override
    public void setTEKIndex(int index) {
        tekIndex = index;
    }

    @Override
    public boolean loadTEK(byte[] key, byte[] kcv) {
        keys.putPlain(tekIndex, key);
        return true;
    }

    @Override
    public boolean loadTMKByTEK(int tmkIndex, byte[] key, byte[] kcv) {
        return keys.putEncrypted(tmkIndex, tekIndex, key, kcv);
    }

    @Override
    public boolean loadWorkKey(int keyType, int tmkIndex, int wkIndex, byte[] key, byte[] kcv) {
        return keys.putEncrypted(wkIndex, tmkIndex, key, kcv);
    }

    @Override
    public byte[] calcMAC(int algorithm, int keyIndex, byte[] data, byte[] iv) throws RemoteException {
        byte[] mac = keys.mac(keyIndex, data);
        if (mac == null) {
            throw new RemoteException("MAC key not loaded");
        }
        return mac;
    }
}

class Printer implements AidlPrinter {
    private final StringBuilder receipt = new StringBuilder();

    @Override
    public int getStatus() {
        return 0;
    }

    @Override
    public void addText(Bundle format, String text) {
        receipt.append("line".equals(text) ? "--------------------------------" : text).append('\n');
    }

    @Override
    public void addPicture(Bundle format, Bitmap bitmap) {
        receipt.append("[image ").append(bitmap.getWidth()).append('x').append(bitmap.getHeight()).append("]\n");
    }

    @Override
    public void addQrCode(Bundle format, String content) {
        receipt.append("[qr ").append(content).append("]\n");
    }

    @Override
    public void startPrinter(AidlPrinterListener printerListener) {
        boolean printed = Pos.print(receipt);
        receipt.setLength(0);
        Pos.postRemote(printed ? printerListener::onFinish : () -> printerListener.onError(1, "out of paper"), 0);
    }
}
