package com.alterel.base.crash.util.debug;

import android.os.Handler;
import android.os.Looper;

/**
 * Watches the main thread for ANRs: a watch thread posts a tick to the main looper and, when the
 * tick has not run within the timeout, hands the main thread's stack and the time it was found to
 * the listener (once per stall).
 */
public class ANRChecker {
    private static final long TIMEOUT_MS = 5000;

    private static ANRChecker instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile ANRListener listener;
    private volatile long tick;
    private volatile long handledTick;
    private Thread watchThread;

    public interface ANRListener {
        void onAnr(String anrInfo, long anrTime);
    }

    public static synchronized ANRChecker getInstance() {
        if (instance == null) {
            instance = new ANRChecker();
        }
        return instance;
    }

    /** Sets who hears of ANRs; the watch starts with the first listener. */
    public synchronized void setListener(ANRListener anrListener) {
        listener = anrListener;
        if (watchThread == null && anrListener != null) {
            watchThread = new Thread("ANRChecker") {
                @Override
                public void run() {
                    watch();
                }
            };
            watchThread.setDaemon(true);
            watchThread.start();
        }
    }

    private void watch() {
        long reportedTick = -1;
        while (true) {
            final long current = ++tick;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handledTick = current;
                }
            });
            try {
                Thread.sleep(TIMEOUT_MS);
            } catch (InterruptedException e) {
                return;
            }
            // The tick still waits: the main thread has been busy for the whole timeout.
            if (handledTick < current) {
                long stalledSince = handledTick;
                if (reportedTick != stalledSince) {
                    reportedTick = stalledSince;
                    ANRListener l = listener;
                    if (l != null) {
                        l.onAnr(mainStack(), System.currentTimeMillis());
                    }
                }
            }
        }
    }

    private static String mainStack() {
        Thread main = Looper.getMainLooper().getThread();
        StringBuilder sb = new StringBuilder("main thread blocked over ").append(TIMEOUT_MS).append(" ms\n");
        for (StackTraceElement element : main.getStackTrace()) {
            sb.append("\tat ").append(element).append('\n');
        }
        return sb.toString();
    }
}
