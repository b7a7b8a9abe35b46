/*
 * Runs submitted tasks on one shared worker thread named through NamedThreadFactory, so tasks
 * execute one at a time in submission order; null tasks are ignored.
 */
package com.ralviria.recordlib.service.util;

import com.cm.common.run.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WriteLogThreadPool {

    private WriteLogThreadPool() {
    }

    /**
     * 任务队列，FIFO，多个任务可能会同时放入队列
     */
    private static ExecutorService fixedExecutor =
            Executors.newFixedThreadPool(1, new NamedThreadFactory("WriteLog"));

    public static void executeOnFullTaskExecutor(Runnable task) {
        if (task != null) {
            fixedExecutor.execute(task);
        }
    }
}
