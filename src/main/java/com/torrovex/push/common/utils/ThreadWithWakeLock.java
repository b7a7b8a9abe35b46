/*
 * Runs one push payload on its own thread while holding a partial CPU wake lock, so the device
 * stays awake until handling ends. run() first checks that context, payload and source are all
 * set. It then lazily creates a single wake lock shared by every instance under a static monitor,
 * acquires it, and passes payloads whose source equals "FCM" (in any case) to
 * FcmPushMessageHandler. Failures are traced, not rethrown, and the finally block releases the
 * shared lock.
 */
package com.torrovex.push.common.utils;

import android.content.Context;
import android.os.PowerManager;

import com.cm.kinfoc.base.SensorsTracerUtils;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.push.fcmpush.process.FcmPushMessageHandler;

public class ThreadWithWakeLock extends Thread {

    private String from;

    private Context context;

    private Object target;
    /**
     * Guards creation and release of the shared wake lock across threads that run at the same
     * time.
     */
    private static final Object lock = new Object();
    /**
     * One lock for all instances, created on the first run and reused after that.
     */
    private static PowerManager.WakeLock wakeLock;

    public ThreadWithWakeLock(Context context, Object obj, String from) {
        // The thread name carries the source; for example, from "FCM" gives
        // "ThreadWithWakeLock:FCM".
        super("ThreadWithWakeLock:" + from);
        this.context = context;
        this.target = obj;
        this.from = from;
    }

    @Override
    public void run() {
        LogHelper.d("ThreadWithWakeLock", "run -> mContext = " + context + ";mObject = " + target + ";mFrom = " + from);
        // A missing input is traced with code 25, and the thread ends before it touches the wake
        // lock.
        if ((context == null) || (target == null) || (from == null)) {
            SensorsTracerUtils.trackPushIllegal(25, "ThreadWithWakeLock => mContext = " + context + ";mObject =" + target + ";mFrom =" + from);
            return;
        }
        try {
            synchronized (lock) {
                if (wakeLock == null) {
                    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GCM_LIB");
                }
            }
            wakeLock.acquire();

            if ((target != null) && (from != null)) {
                LogHelper.d("ThreadWithWakeLock", "do work -> mContext = " + context + ";mObject = " + target + ";mFrom = " + from);
                // For any other source the lock is still acquired and released, but the payload is
                // not handled.
                if (from.equalsIgnoreCase("FCM")) {
                    new FcmPushMessageHandler();
                    FcmPushMessageHandler.onMessageReceived(target);
                }
            }
        } catch (Exception e) {
            SensorsTracerUtils.trackPushIllegal(22, "ThreadWithWakeLock:有异常");
            LogHelper.d("ThreadWithWakeLock", e.getMessage());
        } finally {
            synchronized (lock) {
                if (wakeLock != null) {
                    LogHelper.d("ThreadWithWakeLock", "finally -> sWakeLock release ;mObject = " + target);
                    wakeLock.release();
                } else {
                    LogHelper.d("ThreadWithWakeLock", "finally -> sWakeLock = null;mObject = " + target);
                }
            }
        }
    }
}
