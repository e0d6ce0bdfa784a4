package com.sunmi.peripheral.printer;

/** Stand-in for the Sunmi printer service (no device here): only what the project calls. */
public abstract class InnerPrinterCallback {
    protected abstract void onConnected(SunmiPrinterService service);

    protected abstract void onDisconnected();
}
