/*
 * Integer tags for the kinds of message passed to showMessage, from NORMAL 0 to WARN 4.
 */
package com.elrazo.hk_saas_pos_standard_sdk.device.newland;

public class MessageTag {
    public static final int NORMAL = 0;
    public static final int ERROR = 1;
    public static final int TIP = 2;
    public static final int DATA = 3;
    public static final int WARN = 4;
}
