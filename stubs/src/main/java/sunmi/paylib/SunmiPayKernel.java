/*
 * Simulates a Sunmi terminal. initPaySDK builds one KeyStore that the PIN pad and security handles
 * share. The reader and the EMV kernel answer through callbacks posted to the main thread. The EMV
 * flow moves forward only when the caller imports each step's status, in the order final select,
 * card number, PIN, then online result, and each import posts the next listener callback.
 */
package sunmi.paylib;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.sunmi.pay.hardware.aidl.AidlConstants.CardType;
import com.sunmi.pay.hardware.aidlv2.bean.PinPadConfigV2;
import com.sunmi.pay.hardware.aidlv2.emv.EMVListenerV2;
import com.sunmi.pay.hardware.aidlv2.emv.EMVOptV2;
import com.sunmi.pay.hardware.aidlv2.etc.ETCOptV2;
import com.sunmi.pay.hardware.aidlv2.pinpad.PinPadListenerV2;
import com.sunmi.pay.hardware.aidlv2.pinpad.PinPadOptV2;
import com.sunmi.pay.hardware.aidlv2.print.PrinterOptV2;
import com.sunmi.pay.hardware.aidlv2.readcard.CheckCardCallbackV2;
import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;
import com.sunmi.pay.hardware.aidlv2.security.SecurityOptV2;
import com.sunmi.pay.hardware.aidlv2.system.BasicOptV2;
import com.sunmi.pay.hardware.aidlv2.tax.TaxOptV2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pos.standin.Card;
import pos.standin.Crypto;
import pos.standin.KeyStore;
import pos.standin.Pos;

/**
 * Stand-in for the Sunmi pay SDK (no device here): a simulated terminal whose card reader presents
 * pos.card, whose PIN pad answers from pos.pin, and whose EMV kernel runs the IC and contactless
 * flow on the chip data built from that card. Callbacks arrive on the main thread.
 */
public class SunmiPayKernel {

    /** Serial of the stand-in device. */
    static final String TUSN = "00000302SM000001";
    private static final SunmiPayKernel INSTANCE = new SunmiPayKernel();

    public EMVOptV2 mEMVOptV2;
    public BasicOptV2 mBasicOptV2;
    public PinPadOptV2 mPinPadOptV2;
    public ReadCardOptV2 mReadCardOptV2;
    public SecurityOptV2 mSecurityOptV2;
    public TaxOptV2 mTaxOptV2;
    public ETCOptV2 mETCOptV2;
    public PrinterOptV2 mPrinterOptV2;

    public interface ConnectCallback {
        void onConnectPaySDK();

        void onDisconnectPaySDK();
    }

    public static SunmiPayKernel getInstance() {
        return INSTANCE;
    }

    /** Connects at once: the handles are set before onConnectPaySDK. */
    public boolean initPaySDK(Context context, ConnectCallback callback) {
        KeyStore keys = new KeyStore();
        mEMVOptV2 = new Emv();
        mBasicOptV2 = new Basic();
        mPinPadOptV2 = new PinPad(keys);
        mReadCardOptV2 = new Reader();
        mSecurityOptV2 = new Security(keys);
        // The tax, ETC and printer handles are empty implementations with no behaviour of their
        // own here, unlike the device's services.
        mTaxOptV2 = new TaxOptV2() {
        };
        mETCOptV2 = new ETCOptV2() {
        };
        mPrinterOptV2 = new PrinterOptV2() {
        };
        callback.onConnectPaySDK();
        return true;
    }

    static void post(Pos.RemoteCall call) {
        Pos.postRemote(call, 0);
    }

    static int copy(String hex, byte[] out) {
        byte[] bytes = Crypto.hex(hex);
        System.arraycopy(bytes, 0, out, 0, Math.min(bytes.length, out.length));
        return Math.min(bytes.length, out.length);
    }

    static class Basic implements BasicOptV2 {
        private final Map<String, String> params = new HashMap<>();

        Basic() {
            params.put("TUSN", TUSN);
        }

        @Override
        public String getSysParam(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }

        @Override
        public int setSysParam(String key, String value) {
            params.put(key, value);
            return 0;
        }

        @Override
        public int buzzerOnDevice(int count, int frequency, int duration, int interval) {
            // Returns success without sounding anything, whereas the device's buzzer beeps.
            return 0;
        }
    }

    static class Reader implements ReadCardOptV2 {
        private int search;

        @Override
        public synchronized void checkCard(int cardType, CheckCardCallbackV2 callback, int timeout) {
            int current = ++search;
            Card card = Pos.card();
            int kind = card == null ? 0 : card.isMagnetic() ? CardType.MAGNETIC.getValue()
                    : card.isContactless() ? CardType.NFC.getValue() : CardType.IC.getValue();
            Pos.postRemote(() -> {
                synchronized (this) {
                    if (current != search) {
                        return;
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putInt("cardType", kind);
                if ((kind & cardType) == 0) {
                    callback.onError(-30005, "no card presented within " + timeout + "s");
                } else if (kind == CardType.MAGNETIC.getValue()) {
                    bundle.putString("TRACK2", card.track2);
                    bundle.putString("TRACK3", "");
                    callback.findMagCard(bundle);
                } else if (kind == CardType.IC.getValue()) {
                    bundle.putString("atr", "3B6700000000000000000090");
                    callback.findICCardEx(bundle);
                } else {
                    bundle.putString("uuid", Crypto.hex(Arrays.copyOf(Crypto.deviceSecret(card.pan, "uid"), 4)));
                    callback.findRFCardEx(bundle);
                }
            }, (kind & cardType) == 0 ? timeout * 1000L : 0);
        }

        @Override
        public synchronized void cancelCheckCard() {
            search++;
        }

        @Override
        public void cardOff(int cardType) {
        }
    }

    static class PinPad implements PinPadOptV2 {
        private final KeyStore keys;

        PinPad(KeyStore keys) {
            this.keys = keys;
        }

        @Override
        public String initPinPad(PinPadConfigV2 config, PinPadListenerV2 listener) {
            String pin = Pos.pin();
            post(() -> {
                if (Pos.pinCancelled()) {
                    listener.onCancel();
                } else if (pin.isEmpty()) {
                    listener.onConfirm(0, null);
                } else if (keys.get(config.pinKeyIndex) == null) {
                    listener.onError(-4001);
                } else {
                    listener.onPinLength(pin.length());
                    listener.onConfirm(0, keys.pinBlock(config.pinKeyIndex, pin, new String(config.pan)));
                }
            });
            return "";
        }
    }

    static class Security implements SecurityOptV2 {
        private final KeyStore keys;

        Security(KeyStore keys) {
            this.keys = keys;
        }

        @Override
        public int getTUSNEncryptData(String random, byte[] dataOut) {
            return copy(Crypto.hex(Crypto.deviceSecret(TUSN, random)), dataOut);
        }

        @Override
        public int savePlaintextKey(int keyType, byte[] key, byte[] checkValue, int keyAlgType, int keyIndex) {
            keys.putPlain(keyIndex, key);
            return 0;
        }

        @Override
        public int saveCiphertextKey(int keyType, byte[] key, byte[] checkValue, int encryptIndex, int keyAlgType, int keyIndex) {
            return keys.putEncrypted(keyIndex, encryptIndex, key, checkValue) ? 0 : -2012;
        }

        @Override
        public int calcMac(int keyIndex, int macType, byte[] dataIn, byte[] dataOut) {
            byte[] mac = keys.mac(keyIndex, dataIn);
            if (mac == null) {
                return -2001;
            }
            copy(Crypto.hex(mac), dataOut);
            return 0;
        }
    }

    /** The EMV kernel: final select, card number, PIN, online processing, result. */
    static class Emv implements EMVOptV2 {
        private final List<String> aids = new ArrayList<>();
        private final List<String> capks = new ArrayList<>();
        private final Map<String, String> terminal = new HashMap<>();
        private Card card;
        private Map<String, String> data = new HashMap<>();
        private EMVListenerV2 listener;

        @Override
        public void initEmvProcess() {
            card = null;
            data = new HashMap<>();
            listener = null;
        }

        @Override
        public int setTlvList(int opCode, String[] tags, String[] values) {
            for (int i = 0; i < tags.length; i++) {
                terminal.put(opCode + ":" + tags[i], values[i]);
            }
            return 0;
        }

        @Override
        public int addAid(String aidTlv) {
            aids.add(aidTlv);
            return 0;
        }

        @Override
        public int addCapk(String capkTlv) {
            capks.add(capkTlv);
            return 0;
        }

        @Override
        public void transactProcessEx(Bundle bundle, EMVListenerV2 emvListener) {
            card = Pos.card();
            listener = emvListener;
            String aid = card.aid(aids);
            data = card.chipData(Long.parseLong(bundle.getString("amount")), aid);
            post(() -> listener.onAppFinalSelect(aid));
        }

        @Override
        public int getTlv(int opCode, String tag, byte[] out) {
            String tlv = Card.tlv(data, Arrays.asList(tag));
            return tlv.isEmpty() ? -4100 : copy(tlv, out);
        }

        @Override
        public int getTlvList(int opCode, String[] tags, byte[] out) {
            return copy(Card.tlv(data, Arrays.asList(tags)), out);
        }

        @Override
        public void importAppSelect(int index) {
        }

        @Override
        public void importAppFinalSelectStatus(int status) {
            EMVListenerV2 current = listener;
            if (status == 0) {
                post(() -> current.onConfirmCardNo(card.pan));
            } else {
                post(() -> current.onTransResult(-4000, "application not accepted"));
            }
        }

        @Override
        public void importCardNoStatus(int status) {
            EMVListenerV2 current = listener;
            post(() -> {
                if (card.expired()) {
                    current.onTransResult(1, "card expired, declined offline");
                    return;
                }
                if (card.isContactless()) {
                    current.onCardDataExchangeComplete();
                }
                current.onRequestShowPinPad(0, 3);
            });
        }

        @Override
        public void importPinInputStatus(int pinType, int inputResult) {
            EMVListenerV2 current = listener;
            if (inputResult == 0 || inputResult == 2) {
                post(current::onOnlineProc);
            }
        }

        @Override
        public void importSignatureStatus(int status) {
        }

        @Override
        public int importOnlineProcStatus(int status, String[] tags, String[] values, byte[] out) {
            EMVListenerV2 current = listener;
            post(() -> current.onTransResult(status == 0 ? 0 : 1, status == 0 ? "online approved" : "online failed"));
            return 0;
        }

        @Override
        public void importDataExchangeStatus(int status) {
        }

        @Override
        public void importTermRiskManagementStatus(int status) {
        }

        @Override
        public void importPreFirstGenACStatus(int status) {
        }

        @Override
        public void importDataStorage(String[] tags, String[] values) {
        }
    }
}
