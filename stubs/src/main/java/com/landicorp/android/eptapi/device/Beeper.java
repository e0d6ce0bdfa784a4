/*
 * startBeep does nothing here.
 */
package com.landicorp.android.eptapi.device;

/** Stand-in for the Landi SDK (no device here): only what the project calls. */
public class Beeper {
    public static void startBeep(int milliseconds) {
    }
}
