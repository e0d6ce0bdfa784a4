package com.sunmi.pay.hardware.aidlv2.etc;

/** Stand-in for the Sunmi pay SDK (no device here): only what the project calls. */
public interface ETCOptV2 {
}
