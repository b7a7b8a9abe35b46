/*
 * Lazily creates one process-wide HandlerThread at default priority and hands out a Handler bound
 * to its looper, so callers can queue Runnables that run in order off the calling thread. Every
 * public entry point takes the class lock before the first-use start, so concurrent first calls
 * create only one thread and one Handler.
 */
package com.cm.common.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

/**
 * Shared singleton background thread for misc work. This thread runs with
 * default priority.
 */
public class BackgroundThread extends HandlerThread {
    private static BackgroundThread sInstance;

    private static Handler sHandler;

    public BackgroundThread() {
        super("BackgroundThread", Process.THREAD_PRIORITY_DEFAULT);
    }

    /**
     * Callers must hold the class lock; getLooper blocks until the just-started thread has
     * prepared its looper, so sHandler is never built on a null looper.
     */
    private static void ensureStarted() {
        if (sInstance == null) {
            sInstance = new BackgroundThread();
            sInstance.start();
            sHandler = new Handler(sInstance.getLooper());
        }
    }

    /** Get the singleton handler for this thread. */
    public static Handler getHandler() {
        synchronized (BackgroundThread.class) {
            ensureStarted();
            return sHandler;
        }
    }


    public static void post(Runnable r) {
        synchronized (BackgroundThread.class) {
            ensureStarted();
            sHandler.post(r);
        }
    }

    public static void postDelayed(Runnable r, long delay) {
        synchronized (BackgroundThread.class) {
            ensureStarted();
            sHandler.postDelayed(r, delay);
        }
    }
}
