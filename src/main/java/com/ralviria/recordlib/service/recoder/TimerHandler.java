package com.ralviria.recordlib.service.recoder;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class TimerHandler {

    static TimerHandler s_this = null;
    /**
     * Every task runs on the main thread.
     */
    static private Handler s_handler = new Handler(Looper.getMainLooper());

    public static synchronized TimerHandler getIns() {
        if (s_this == null) {
            s_this = new TimerHandler();
        }
        return s_this;
    }

    private HashMap<Runnable, Runnable> mMapStubOrg = new HashMap<Runnable, Runnable>();
    private HashMap<Runnable, Runnable> mMapOrgStub = new HashMap<Runnable, Runnable>();

    public void schedule(Runnable runable, final long delayMillis) {
        // Stub that runs the original and re-posts itself until cancelled
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // A stub cancelled while already queued finds no entry here, so it stops without
                // running or re-posting.
                Runnable r = mMapStubOrg.get(this);
                if (r != null) {
                    r.run();
                    // The next run is queued only after the original returns, so its run time adds
                    // to the period.
                    s_handler.postDelayed(this, delayMillis);
                }
            }
        };

        // Scheduling the same runnable twice stops its earlier stub and replaces its entry, so
        // only the newer stub keeps running.
        cancel(runable);
        mMapStubOrg.put(r, runable);
        mMapOrgStub.put(runable, r);

        s_handler.postDelayed(r, delayMillis);
    }

    public void cancel(Runnable runable) {
        Runnable r = mMapOrgStub.get(runable);
        if (r != null) {
            s_handler.removeCallbacks(r);
            mMapStubOrg.remove(r);
            mMapOrgStub.remove(runable);
        }

    }

}
