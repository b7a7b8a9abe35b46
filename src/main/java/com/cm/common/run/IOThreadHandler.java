package com.cm.common.run;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One shared thread for file and database work.
 */
public class IOThreadHandler extends HandlerThread {

    private static IOThreadHandler sInstance;
    private static Handler sHandler;

    private IOThreadHandler() {
        super("IOThreadHandler");
    }

    public static synchronized IOThreadHandler getInstance() {
        if (sInstance == null) {
            sInstance = new IOThreadHandler();
            sInstance.start();
            sHandler = new Handler(sInstance.getLooper());
        }
        return sInstance;
    }

    public static void post(Runnable r) {
        Handler handler;
        synchronized (IOThreadHandler.class) {
            getInstance();
            handler = sHandler;
        }
        handler.post(r);
    }
}
