package com.landicorp.android.eptapi.pinpad;

import com.landicorp.pinpad.IntWraper;
import com.landicorp.pinpad.TusnInfo;

import java.nio.charset.StandardCharsets;

import pos.standin.Crypto;
import pos.standin.KeyStore;
import pos.standin.Pos;

/**
 * Stand-in for the Landi SDK (no device here): the PIN pad of a simulated terminal. Keys are held
 * by slot for the whole device, PIN entry answers from pos.pin on the main thread.
 */
public class Pinpad {

    private static final KeyStore KEYS = new KeyStore();
    private static final int ERROR_NO_KEY = 0x0B;
    private final String name;
    private boolean open;
    private int lastError;
    private OnPinInputListener listener;

    public interface OnPinInputListener {
        void onInput(int len, int key);

        void onCancel();

        void onConfirm(byte[] data, boolean isNonePin);

        void onError(int errorCode);
    }

    public Pinpad(int deviceId, String name) {
        this.name = name;
    }

    public static String getErrorDescription(int errorCode) {
        return errorCode == ERROR_NO_KEY ? "PIN key not loaded" : "PIN pad error " + errorCode;
    }

    public boolean isOpen() {
        return open;
    }

    public boolean open() {
        open = true;
        return true;
    }

    public void close() {
        open = false;
    }

    public int getLastError() {
        return lastError;
    }

    public boolean getKapMode(IntWraper mode) {
        mode.value = 0;
        return open;
    }

    public boolean isWorkMode(IntWraper mode) {
        return mode.value == 1;
    }

    public boolean format() {
        KEYS.clear();
        return true;
    }

    public TusnInfo getTUSN(int mode, byte[] random) {
        String tusn = "00000104" + com.landicorp.android.eptapi.utils.SystemInfomation.getDeviceInfo().getSerialNo();
        String mac = Crypto.hex(Crypto.deviceSecret(tusn, new String(random, StandardCharsets.UTF_8))).substring(0, 16);
        return new TusnInfo(tusn, mac);
    }

    public boolean loadMainKey(int keyId, byte[] key) {
        KEYS.putPlain(keyId, key);
        return true;
    }

    public boolean loadWorkKey(int masterKeyId, int keyType, int keyId, byte[] encryptedKey) {
        boolean loaded = KEYS.putEncrypted(keyId, masterKeyId, encryptedKey, null);
        lastError = loaded ? 0 : ERROR_NO_KEY;
        return loaded;
    }

    public byte[] calcKCV(int keyId) {
        byte[] kcv = KEYS.kcv(keyId);
        return kcv == null ? new byte[0] : kcv;
    }

    public byte[] calcMAC(int mode, int keyId, byte[] data) {
        return KEYS.mac(keyId, data);
    }

    /**
     * The limit is ignored here, so the PIN from pos.pin is accepted at any length, where a device
     * keeps entry within the set limits.
     */
    public void setPinLengthLimit(byte[] limit) {
    }

    /**
     * The timeout is ignored here, so PIN entry never times out, where a device ends entry once
     * the time runs out.
     */
    public void setPinEntryTimeout(int seconds) {
    }

    public void setOnPinInputListener(OnPinInputListener listener) {
        this.listener = listener;
    }

    /** The PIN block comes back encrypted under the PIN key of keyId. */
    public void startPinEntryNew(int keyId, String pan, byte mode) {
        OnPinInputListener current = listener;
        String pin = Pos.pin();
        Pos.post(() -> {
            if (Pos.pinCancelled()) {
                current.onCancel();
            } else if (pin.isEmpty()) {
                current.onConfirm(null, true);
            } else if (KEYS.get(keyId) == null) {
                current.onError(ERROR_NO_KEY);
            } else {
                current.onInput(pin.length(), '*');
                current.onConfirm(KEYS.pinBlock(keyId, pin, pan), false);
            }
        });
    }
}
