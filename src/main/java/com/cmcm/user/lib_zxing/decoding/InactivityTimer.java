/*
 * Finishes an activity 300 seconds after the last restart. It does this by scheduling a
 * FinishListener on a single daemon thread. Each restart cancels the pending task and schedules a
 * fresh one, so every call pushes the deadline out, and cancel stops the countdown. The
 * constructor starts the first countdown.
 */
package com.cmcm.user.lib_zxing.decoding;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Finishes an activity after a period of inactivity.
 */
public final class InactivityTimer {

    public final ScheduledExecutorService executor;
    private final Activity activity;
    /**
     * At most one countdown is pending; null when none is.
     */
    private ScheduledFuture<?> pendingTask;

    public InactivityTimer(Activity activity) {
        executor = Executors.newSingleThreadScheduledExecutor(new TimerThreadFactory());
        pendingTask = null;
        this.activity = activity;
        restart();
    }

    public final void restart() {
        cancel();

        // A restart at t = 100 s finishes the activity at t = 400 s unless restart or cancel is
        // called again first.
        pendingTask = executor.schedule(new FinishListener(activity), 300L, TimeUnit.SECONDS);
    }

    public final void cancel() {
        if (pendingTask != null) {
            // Passing true also interrupts the finish task if it is already running.
            pendingTask.cancel(true);
            pendingTask = null;
        }
    }

    static final class TimerThreadFactory implements ThreadFactory {

        private TimerThreadFactory() {
        }

        @Override
        public final Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "Thread_ZxingInactivityTimer");
            // As a daemon thread it does not keep the process alive.
            thread.setDaemon(true);
            return thread;
        }
    }

}
