package com.sunmi.pay.hardware.aidl;

/** Stand-in for the Sunmi pay SDK (no device here): only what the project calls. */
public class AidlConstants {
    public enum CardType {
        MAGNETIC(1), IC(2), NFC(4);

        private final int value;

        CardType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
