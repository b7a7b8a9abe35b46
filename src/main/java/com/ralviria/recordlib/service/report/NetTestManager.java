package com.ralviria.recordlib.service.report;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs network probes one after another on its own background thread.
 */
public class NetTestManager {
    private static NetTestManager instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized NetTestManager getInstance() {
        if (instance == null) {
            instance = new NetTestManager();
        }
        return instance;
    }

    public void addNetTask(final PingConfig task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                task.runTest();
            }
        });
    }
}
