package com.newland.aidl.pboc;

/** Stand-in for the Newland SDK (no device here): only what the project calls. */
public class AidEntry {
    private final String name;
    private final byte[] aid;

    public AidEntry(String name, byte[] aid) {
        this.name = name;
        this.aid = aid;
    }

    public String getName() {
        return name;
    }

    public byte[] getAid() {
        return aid;
    }
}
