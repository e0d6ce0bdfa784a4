package com.elrazo.hk_saas_pos_standard_sdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolUtil {

    private static final ExecutorService CACHE_POOL = Executors.newCachedThreadPool();

    public static void executeInCachePool(Runnable runnable) {
        CACHE_POOL.execute(runnable);
    }
}
