package com.landicorp.android.eptapi.utils;

/** Stand-in for the Landi SDK (no device here): only what the project calls. */
public class SystemInfomation {

    public static DeviceInfo getDeviceInfo() {
        return new DeviceInfo();
    }

    public static class DeviceInfo {
        /** Serial of the stand-in device. */
        public String getSerialNo() {
            return "A8LD000001";
        }
    }
}
