package com.sunmi.pay.hardware.aidlv2.bean;

/** Stand-in for the Sunmi pay SDK (no device here): only what the project calls. */
public class EMVCandidateV2 {
    public String appPreName;
    public String appLabel;
    public String appName;
}
