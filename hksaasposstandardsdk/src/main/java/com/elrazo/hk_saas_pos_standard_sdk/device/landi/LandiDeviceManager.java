/*
 * Singleton wrapper around the Landi device service and its pinpad, covering service login, the
 * serial number, key loading, MAC calculation and a tag-length-value terminal info string. Key
 * setup runs in a chain: loadTransmitKey writes the transfer key into slot KEY_TRANSMIT_ID, and
 * loadMainKey loads a main key under that slot and checks its KCV. loadPinKeyMacKey then loads the
 * PIN and MAC keys under KEY_MAIN_ID, and calc8583MAC uses the MAC slot. On their normal paths the
 * pinpad methods open the shared pinpad if needed and close it before returning. getPinPad is the
 * exception and leaves the pinpad open for its caller.
 */
package com.elrazo.hk_saas_pos_standard_sdk.device.landi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.elrazo.hk_saas_pos_standard_sdk.http.ParamConfig;
import com.landicorp.android.eptapi.DeviceService;
import com.landicorp.android.eptapi.exception.ReloginException;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.exception.ServiceOccupiedException;
import com.landicorp.android.eptapi.exception.UnsupportMultiProcess;
import com.landicorp.android.eptapi.pinpad.Pinpad;
import com.landicorp.android.eptapi.utils.BytesUtil;
import com.landicorp.android.eptapi.utils.SystemInfomation;
import com.landicorp.pinpad.IntWraper;
import com.landicorp.pinpad.TusnInfo;

public class LandiDeviceManager {
    public static final int KEY_TRANSMIT_ID = 1;
    public static final int KEY_MAIN_BASE = 10;
    /**
     * Parent slot for the PIN and MAC keys in loadPinKeyMacKey; it is public and not final, so
     * callers can point it at another slot such as KEY_MAIN_ID1 (11).
     */
    public static int KEY_MAIN_ID = 0;
    public static final int KEY_MAIN_ID1 = KEY_MAIN_BASE+ 1;
    public static final int KEY_MAIN_ID2 = KEY_MAIN_BASE+ 2;
    public static final int KEY_MAIN_ID3 = KEY_MAIN_BASE+ 3;
    /**
     * PIN and MAC work keys sit in slots 21 and 22.
     */
    public static final int KEY_PIN_ID = KEY_MAIN_BASE+ 11;
    public static final int KEY_MAC_ID = KEY_MAIN_BASE+ 12;

    public static LandiDeviceManager mManager;

    private Pinpad mPinpad = new Pinpad(8, "IPP");

    private LandiDeviceManager() {
    }

    /**
     * The transfer key that the platform hands out with the access id at sign-in.
     */
    public static String TRANSMIT_KEY;

    /**
     * Loads TRANSMIT_KEY with the same format behaviour as loadTransmitKey.
     */
    public void loadTransKey(){
        loadTransmitKey(TRANSMIT_KEY);
    }

    /**
     * Creates the single instance on the first call and returns the same one afterwards.
     */
    public static LandiDeviceManager getInstance() {
        if (null == mManager) {
            mManager = new LandiDeviceManager();
        }
        return mManager;
    }
    public boolean isDeviceServiceBinded() {
		return DeviceService.isLogin();
	}

    /**
     * Logs in only when not already logged in and returns true on both paths; the outcome of the
     * login is only printed, not returned.
     */
    public boolean bindDeviceService(Context context) throws ServiceOccupiedException,
            UnsupportMultiProcess, ReloginException, RequestException {
        if (isDeviceServiceBinded()) {
            System.out.println("bindDeviceService已经登录");
            return true;
        } else {
            System.out.println("bindDeviceService未登录");
            DeviceService.login(context);
            System.out.println(isDeviceServiceBinded() ? "bindDeviceService结果登录" : "bindDeviceService结果未登录");
            return true;
        }
    }

    public void unbindDeviceService() {
        DeviceService.logout();
    }

    public Pinpad getPinPad() {
        // Opens the pinpad on demand and leaves it open, so the caller is responsible for closing
        // it.
        if (!mPinpad.isOpen()) {
            mPinpad.open();
        }
        return mPinpad;
    }

    public String getDeviceSn() {
        SystemInfomation.DeviceInfo info = SystemInfomation.getDeviceInfo();
        // Prefixes a fixed string to the device serial number.
        return "00000104"+info.getSerialNo();
    }
    /**
     * Builds entries that each hold a two-digit tag, a two-digit length and a value. cardNo needs
     * at least 6 characters, and its last 6 become the random value. A ParamConfig.WifiAddress
     * without 和 counts as no location. Returns "" if the pinpad will not open.
     */
    public String getNo21(Context context,String cardNo) throws PackageManager.NameNotFoundException {
        String f54 = "";
        // For example, "6222021234567890" gives the random value "567890".
        String random = cardNo.substring(cardNo.length()-6);
        boolean bRet = mPinpad.isOpen();
        if (!bRet) {
            bRet = mPinpad.open();
            if (!bRet) {
                return f54;
            }
        }
        PackageManager packageManager=context.getPackageManager();
        PackageInfo info = packageManager.getPackageInfo( context.getPackageName(), PackageManager.GET_CONFIGURATIONS);

        // 1.TUSN
        TusnInfo tusnInfo = mPinpad.getTUSN(0, random.getBytes());
        String tag16 = tusnInfo.getTusn();
        f54 += "16"+leftFill0(tag16.length())+ tag16;
        // A limit of -1 keeps trailing empty parts, so "lng和" gives an empty latitude and tags 24
        // and 25 are skipped.
        String[] location = ParamConfig.WifiAddress.split("和", -1);
        String longitude = location[0];
        String latitude = location.length > 1 ? location[1] : "";
        if (!TextUtils.isEmpty(longitude) && !("+0".equals(longitude))
                && !TextUtils.isEmpty(latitude) && !("+0".equals(latitude))) {
            // Only the longitude is cut to 10 characters: "+113.12345678和+22.5" yields
            // "2410+113.12345" and "2505+22.5".
            if (longitude.length() > 10) {
                longitude = longitude.substring(0, 10);
            }
            f54 += "24"+leftFill0(longitude.length())+longitude;
            f54 += "25"+leftFill0(latitude.length())+latitude;
        }
        // Fixed literal entry for tag 26, appended unchanged.
        f54 += "2605P4025";
        f54 += "27"+leftFill0(random.length())+random;
        String tag28 = tusnInfo.getMac();
        f54 += "28"+leftFill0(tag28.length())+tag28;
        f54 += "29"+leftFill0(String.valueOf(info.versionCode).length())+info.versionCode;
        // The pinpad is closed here even if it was already open on entry, for example after
        // getPinPad.
        mPinpad.close();
        return f54;
    }

    /**
     * Builds the length prefix: 5 gives "05" and 12 gives "12", while lengths of 100 or more come
     * out as three digits.
     */
    private String leftFill0(int len) {
        if (len < 10) {
            return "0" + len;
        }
        return String.valueOf(len);
    }

    /**
     * 加载传输主密钥
     */
    public boolean loadTransmitKey(String key) {
        boolean bRet = mPinpad.isOpen();
        if (!bRet) {
            bRet = mPinpad.open();
            if (!bRet) {
                return bRet;
            }
        }
        IntWraper mode = new IntWraper();
        // If the mode query fails and the last error is 0x32, the pinpad is formatted, and the
        // result of that format decides whether loading goes on.
        bRet = mPinpad.getKapMode(mode);
        if (!bRet && mPinpad.getLastError() == 0x32) {
            //如果返回值为false，请调用getlasterror确定是否为32，32则执行format命令
            bRet = mPinpad.format();
        }
        if (!bRet) {
            mPinpad.close();
            return bRet;
        }

        // format将会清空pinpad上 写入的所有密钥，请谨慎调用
        boolean isWorkMode = mPinpad.isWorkMode(mode);
        // A pinpad reported to be in work mode is formatted before the transmit key is written.
        if (isWorkMode) {
            mPinpad.format();
        }
        // The hex string key is converted to bytes and stored in slot KEY_TRANSMIT_ID, which is
        // the parent slot that loadMainKey uses.
        bRet = mPinpad.loadMainKey(KEY_TRANSMIT_ID, BytesUtil.hexString2Bytes(key));
        mPinpad.close();
        return bRet;
    }

    public boolean loadMainKey(int keyId, byte[] mainKey, byte[] kcv) {
        boolean bRet = mPinpad.isOpen();
        if (!bRet) {
            bRet = mPinpad.open();
            if (!bRet) {
                return bRet;
            }
        }
        // Loads mainKey into slot keyId under the key that loadTransmitKey wrote, with type 0.
        bRet = mPinpad.loadWorkKey(KEY_TRANSMIT_ID, 0, keyId, mainKey);
        if (!bRet) {
            mPinpad.close();
            return bRet;
        }

        byte[] kcvResult = mPinpad.calcKCV(keyId);
        // Only the first 8 hex characters of the expected kcv are compared with the hex of the KCV
        // computed for slot keyId.
        bRet = (BytesUtil.bytes2HexString(kcv).substring(0, 8).equals(BytesUtil.bytes2HexString(kcvResult)));
        mPinpad.close();
        return bRet;
    }

    /**
     * 加载PIN密钥和MAC密钥
     */
    public boolean loadPinKeyMacKey(byte[] pinKey, byte[] pinKcv, byte[] macKey, byte[] macKcv) {
        boolean bRet = mPinpad.isOpen();
        if (!bRet) {
            bRet = mPinpad.open();
            if (!bRet) {
                return bRet;
            }
        }

        // The PIN key goes into slot KEY_PIN_ID under KEY_MAIN_ID with type 2; the MAC key below
        // uses type 1.
        bRet = mPinpad.loadWorkKey(KEY_MAIN_ID, 2, KEY_PIN_ID, pinKey);
        if (!bRet) {
            mPinpad.close();
            return bRet;
        }
        byte[] kcvPinResult = mPinpad.calcKCV(KEY_PIN_ID);
        // Unlike the MAC check below, the PIN KCV is compared in full, so pinKcv must match the
        // computed KCV in length as well as content.
        bRet = (BytesUtil.bytes2HexString(pinKcv).equals(BytesUtil.bytes2HexString(kcvPinResult)));
        if (!bRet) {
            mPinpad.close();
            return bRet;
        }
        bRet = mPinpad.loadWorkKey(KEY_MAIN_ID, 1, KEY_MAC_ID, macKey);
        if (!bRet) {
            mPinpad.close();
            return bRet;
        }
        byte[] kcvMacResult = mPinpad.calcKCV(KEY_MAC_ID);
        bRet = (BytesUtil.bytes2HexString(macKcv).substring(0, 8).equals(BytesUtil.bytes2HexString(kcvMacResult)));
        mPinpad.close();
        return bRet;
    }

    /**
     * 计算8583 mac
     *
     * @param data
     * @return
     */
    public byte[] calc8583MAC(byte[] data) {
        boolean bRet = mPinpad.isOpen();
        if (!bRet) {
            bRet = mPinpad.open();
            if (!bRet) {
                return null;
            }
        }
        // Computes the MAC with mode 0 using the key that loadPinKeyMacKey placed in KEY_MAC_ID.
        byte[] mac = mPinpad.calcMAC(0, KEY_MAC_ID, data);
        mPinpad.close();
        return mac;
    }
}
