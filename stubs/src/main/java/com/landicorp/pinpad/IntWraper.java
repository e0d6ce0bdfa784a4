package com.landicorp.pinpad;

/** Stand-in for the Landi SDK (no device here): only what the project calls. */
public class IntWraper {
    public int value;
}
