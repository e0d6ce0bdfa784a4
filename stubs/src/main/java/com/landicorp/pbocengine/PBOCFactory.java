package com.landicorp.pbocengine;

import android.content.Context;

/** Stand-in for the Landi SDK (no device here): only what the project calls. */
public class PBOCFactory {

    private static final PBOCEngine ENGINE = new PBOCEngine();

    public static void init(Context context) {
    }

    public static PBOCEngine getDefault() {
        return ENGINE;
    }
}
