package com.sunmi.pay.hardware.aidlv2.print;

/** Stand-in for the Sunmi pay SDK (no device here): only what the project calls. */
public interface PrinterOptV2 {
}
