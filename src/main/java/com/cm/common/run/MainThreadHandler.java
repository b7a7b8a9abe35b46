package com.cm.common.run;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main thread through one shared handler.
 */
public class MainThreadHandler {

    private static Handler sHandler;

    public static synchronized Handler getHandler() {
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        return sHandler;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void post(Runnable r) {
        getHandler().post(r);
    }

    public static void postDelayed(Runnable r, long delayMillis) {
        getHandler().postDelayed(r, delayMillis);
    }

    public static void removeCallbacks(Runnable r) {
        getHandler().removeCallbacks(r);
    }

    /**
     * Runs at once when called on the main thread, otherwise posts.
     */
    public static void runOnMainThread(Runnable r) {
        if (isMainThread()) {
            r.run();
        } else {
            post(r);
        }
    }

    public static void a(Runnable r) {
        post(r);
    }

    public static void a(Runnable r, long delayMillis) {
        postDelayed(r, delayMillis);
    }

    public static void b(Runnable r) {
        runOnMainThread(r);
    }

}
