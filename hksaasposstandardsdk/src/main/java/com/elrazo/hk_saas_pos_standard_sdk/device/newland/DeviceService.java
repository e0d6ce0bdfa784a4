package com.elrazo.hk_saas_pos_standard_sdk.device.newland;

import android.content.Context;
import android.os.RemoteException;

import com.elrazo.hk_saas_pos_standard_sdk.base.HkSdkCallback;
import com.elrazo.hk_saas_pos_standard_sdk.utils.LogUtil;
import com.newland.aidl.deviceInfo.AidlDeviceInfo;
import com.newland.aidl.deviceService.AidlDeviceService;
import com.newland.aidl.magcard.AidlMagCard;
import com.newland.aidl.pboc.AidlPBOC;
import com.newland.aidl.pinpad.AidlPinpad;
import com.newland.aidl.printer.AidlPrinter;

/**
 * 描述：新大陆设备服务，连接后保存各模块句柄
 */
public class DeviceService {

    private static final String TAG = "DeviceService";
    private static AidlPBOC pboc;
    private static AidlPinpad pinpad;
    private static AidlPrinter printer;
    private static AidlDeviceInfo deviceInfo;
    private static AidlMagCard magCardReader;

    private final Context context;
    private final HkSdkCallback hkSdkCallback;

    public DeviceService(Context context, HkSdkCallback hkSdkCallback) {
        this.context = context;
        this.hkSdkCallback = hkSdkCallback;
    }

    /**
     * 连接设备服务，成功后回调 onInitSuccess
     *
     * @return 是否连接成功
     */
    public boolean connect() {
        AidlDeviceService service = AidlDeviceService.connect(context);
        if (service == null) {
            LogUtil.e(TAG, "device service not reachable");
            return false;
        }
        try {
            pboc = service.getPBOC();
            pinpad = service.getPinpad();
            printer = service.getPrinter();
            deviceInfo = service.getDeviceInfo();
            magCardReader = service.getMagCardReader();
        } catch (RemoteException e) {
            LogUtil.e(TAG, "device service failed: " + e.getMessage());
            return false;
        }
        hkSdkCallback.onInitSuccess();
        return true;
    }

    public static AidlPBOC getPBOC() {
        return pboc;
    }

    public static AidlPinpad getPinpad() {
        return pinpad;
    }

    public static AidlPrinter getPrinter() {
        return printer;
    }

    public static AidlDeviceInfo getDeviceInfo() throws RemoteException {
        return deviceInfo;
    }

    public static AidlMagCard getMagCardReader() {
        return magCardReader;
    }
}
