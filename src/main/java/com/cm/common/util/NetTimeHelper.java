/*
 * Keeps a network-time estimate on a background HandlerThread. A sync task asks each NTP host in
 * turn through SntpClient, then stores the gap between the server time and the elapsedRealtime
 * tick at which the reply arrived. Reads add that gap to an elapsedRealtime value, so they follow
 * the monotonic clock rather than the device wall clock. Reads return -1 until the first
 * successful sync.
 */
package com.cm.common.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import java.util.ArrayList;

public class NetTimeHelper {

    /**
     * Volatile because the handler thread writes it while any thread may read it; reads ignore it
     * until synced is true.
     */
    private volatile long offset = -1;
    private static NetTimeHelper instance;
    private static ArrayList<String> ntpServers = new ArrayList<>();
    private volatile boolean synced = false;
    private boolean running;
    private HandlerThread thread;
    private long retryDelay;
    private Handler handler;

    static {
        ntpServers.add("pool.ntp.org");
        ntpServers.add("north-america.pool.ntp.org");
        ntpServers.add("europe.pool.ntp.org");
    }

    private NetTimeHelper() {

    }

    private static final Object lock = new Object();

    private static NetTimeHelper getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new NetTimeHelper();
            }
            return instance;
        }
    }

    /**
     * Does nothing while running; each fresh start creates a new thread and runs the first sync
     * after 10 ms.
     */
    public static void start() {
        final NetTimeHelper instance = getInstance();
        if (instance.running) return;

        instance.retryDelay = 500;
        instance.thread = new HandlerThread("NetTimeHelper.updateThread");
        instance.thread.start();
        instance.running = true;
        instance.handler = new Handler(instance.thread.getLooper());
        instance.handler.postDelayed(instance.syncTask, 10);
    }

    public static void stop() {
        final NetTimeHelper instance = getInstance();
        if (!instance.running) return;
        if (instance.thread == null) return;

        // Only pending syncs are removed; synced and offset keep their values, so reads go on
        // using the last offset after stop.
        instance.handler.removeCallbacks(instance.syncTask);
        instance.thread.quitSafely();
        instance.running = false;
    }

    /**
     * Example: offset 1,000,000 and elapsedRealtime 2,000 give 1,002,000 ms since the Unix epoch.
     */
    private long applyOffset(long elapsedRealtime) {
        if (synced) {
            return elapsedRealtime + offset;
        } else {
            return -1;
        }
    }

    public static long currentTime() {
        return getInstance().applyOffset(SystemClock.elapsedRealtime());
    }

    public static long toNetworkTime(long elapsedRealtime) {
        return getInstance().applyOffset(elapsedRealtime);
    }

    private Runnable syncTask = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(this);
            SntpClient client = new SntpClient();
            boolean requested = false;
            for (String server : ntpServers) {
                if (client.requestTime(server)) {
                    requested = true;
                    break;
                }
            }
            long nextDelay;
            if (requested) {
                new StringBuilder("ntpTime:").append(client.ntpTime).append(", ntpTimeRef:").append(client.ntpTimeRef);
                // Written before synced, so a reader that sees synced as true through the volatile
                // read also sees this offset.
                offset = client.ntpTime - client.ntpTimeRef;
                synced = true;
                nextDelay = 5 * 60 * 1000;
                retryDelay = 500;
            } else {
                // Failures wait 500, 1000, 1500 ms and so on, up to 30000 ms; a success resyncs
                // after five minutes and resets this to 500.
                nextDelay = retryDelay;
                retryDelay = Math.min(30 * 1000, retryDelay + 500);
            }
            if (nextDelay > 0) {
                handler.postDelayed(this, nextDelay);
            }
        }
    };
}
