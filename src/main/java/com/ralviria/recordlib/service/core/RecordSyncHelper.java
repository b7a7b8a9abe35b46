/*
 * Provides one process-wide recording clock. The first getPresentationTimeMS call after creation
 * or reset fixes the start time. Each call then returns the milliseconds elapsed since that start,
 * so all callers share one timeline.
 */
package com.ralviria.recordlib.service.core;

import android.os.SystemClock;

public class RecordSyncHelper {

    private static RecordSyncHelper sInstance;
    private static final Object sInstanceLock = new Object();

    private final Object mLock = new Object();
    private long mStartTime = 0L;

    public long getPresentationTimeMS() {
        synchronized (mLock) {
            // elapsedRealtime is monotonic and keeps counting through device sleep, so wall-clock
            // changes do not shift timestamps.
            long curr = SystemClock.elapsedRealtime();
            if (mStartTime <= 0) mStartTime = curr;
            return curr - mStartTime;
        }
    }

    /**
     * After reset, the next getPresentationTimeMS call returns 0 and starts a new timeline.
     */
    public void reset() {
        synchronized (mLock) {
            mStartTime = 0L;
        }
    }

    public static RecordSyncHelper getInstance() {
        synchronized (sInstanceLock) {
            if (sInstance == null) {
                sInstance = new RecordSyncHelper();
            }
            return sInstance;
        }
    }

}
