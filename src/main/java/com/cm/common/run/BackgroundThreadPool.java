package com.cm.common.run;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A shared pool for short background work; idle threads end after a while.
 */
public class BackgroundThreadPool {

    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(Runtime.getRuntime().availableProcessors() - 1, 4));

    private static ThreadPoolExecutor sExecutor;

    public static synchronized Executor getExecutor() {
        if (sExecutor == null) {
            sExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, CORE_POOL_SIZE, 30L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory("BackgroundThreadPool"));
            sExecutor.allowCoreThreadTimeOut(true);
        }
        return sExecutor;
    }

    public static void post(Runnable r) {
        getExecutor().execute(r);
    }
}
