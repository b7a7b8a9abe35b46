/*
 * Runs checker pings on a delay: scheduleCheck queues a message carrying the checker on a
 * dedicated looper thread, and when it fires the ping is handed to a cached thread pool.
 * HttpChecker calls scheduleCheck again after each healthy ping, which keeps the heartbeat going.
 */
package com.cm.network.checker;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.cm.network.NetworkModule;
import com.cm.network.checker.checker.BaseChecker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Heart beat handler.
 */
public class HeartbeatHandler {

    public static final String TAG = "HeartbeatHandler";

    private static volatile HeartbeatHandler instance;

    public static HeartbeatHandler getInstance() {
        if (instance == null) {
            synchronized (HeartbeatHandler.class) {
                if (instance == null) {
                    instance = new HeartbeatHandler();
                }
            }
        }
        return instance;
    }

    /**
     * The thread must be started before getLooper, which waits for the thread's looper; field
     * initializers run first, so thread already exists here.
     */
    private HeartbeatHandler() {
        thread.start();
        handler = new CheckerMessageHandler(thread.getLooper());
    }

    private final HandlerThread thread = new HandlerThread("HeartBeat Thread");

    private CheckerMessageHandler handler;

    public final void scheduleCheck(long delaySecond, BaseChecker checker) {
        if (checker == null) {
            return;
        }

        // The message code is the number of checkers constructed so far, read at scheduling time.
        int what = BaseChecker.getInstanceCount();

        // Drops any pending message with this code for this checker, so only the newest schedule
        // for that checker stays queued.
        handler.removeMessages(what, checker);

        Message msg = handler.obtainMessage(what, checker);

        new StringBuilder().append("HeartbeatHandler. Delay ping what : ").append(what)
                .append(", msg : ").append(msg.hashCode())
                .append(", checker : ").append(checker.hashCode())
                .append(", delay : ").append(TimeUnit.NANOSECONDS.toMillis(delaySecond));

        NetworkModule.trace();

        // The delay is treated as nanoseconds, the unit getHeartbeatInterval and getIntervalNanos
        // return, and converted to milliseconds; for example 50,000,000,000 ns becomes 50,000 ms.
        handler.sendMessageDelayed(msg, TimeUnit.NANOSECONDS.toMillis(delaySecond));
    }

    static final class CheckerMessageHandler extends Handler {

        private ExecutorService executor = Executors.newCachedThreadPool();

        CheckerMessageHandler(Looper looper) {
            super(looper);
        }

        /**
         * Pings run on the pool rather than the looper thread, so a slow network call does not
         * hold back other queued checks.
         */
        @Override
        public final void handleMessage(Message msg) {
            final Object checker = msg.obj;

            executor.execute(() -> runChecker(checker));
        }

        private static void runChecker(Object checker) {
            if (checker instanceof BaseChecker) {
                ((BaseChecker) checker).ping();

            } else {
                new StringBuilder().append("Unknown checker : ").append(checker);
            }
        }
    }
}
