package com.elrazo.hk_saas_pos_standard_sdk.device.newland;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SDKExecutors {

    private static final ExecutorService THREAD_POOL = Executors.newSingleThreadExecutor();

    public static ExecutorService getThreadPoolInstance() {
        return THREAD_POOL;
    }
}
