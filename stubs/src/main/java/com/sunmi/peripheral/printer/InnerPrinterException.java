package com.sunmi.peripheral.printer;

/** Stand-in for the Sunmi printer service (no device here): only what the project calls. */
public class InnerPrinterException extends Exception {
    public InnerPrinterException(String message) {
        super(message);
    }
}
