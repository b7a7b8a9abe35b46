/*
 * Processor defines the control contract for a media processing stage together with a small
 * statistics subsystem. QosData holds one window of named long and string counters in a Bundle and
 * accepts writes only between start and stop. QosManager keeps one QosData per reporting bucket
 * and fans every counter update out to all buckets. On a repeating Handler alarm it closes each
 * bucket that is due, merges in the common strings, hands the data to that bucket's listeners,
 * then clears and restarts it. Updates count only after startStats, and stopStats halts the alarm.
 */
package com.ralviria.recordlib.service.model.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.cm.common.run.IOThreadHandler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public interface Processor extends Frame.Listener {
    interface InfoListener {
        void onProcessorReady();
        void onProcessorError(int err, String detail);
        void onProcessorDestroyed();

        void onProgress(long cur, long total);

        void onProcessorQosStats(QosStats result);
    }

    /**
     * Read-only view handed to stats listeners; QosData is the writable implementation.
     */
    interface QosStats {
        enum Unit {
            FRAME,
            BYTE,
        }

        enum Action {
            KEEP,
            DROP,
        }

        enum Endpoint {
            INPUT,
            OUTPUT,
        }

        // Relative tick since statistics starts in the current processor.
        // With precision in milliseconds.
        public long tick(boolean start);
        public String queryString(String property);
        public long queryLong(String property);
        public long query(Frame.StreamType stream, Endpoint endpoint, Action action, Unit unit);
    }

    /**
     * Timing is kept in nanoseconds internally but reported as millisecond ticks measured from the
     * manager's statistics start, so windows from different buckets share one time base.
     */
    public static class QosData implements QosStats {
        private static final String PROP_TICK_START = defineLongProp("tick_start");
        private static final String PROP_TICK_END   = defineLongProp("tick_end");

        private Bundle mData = new Bundle();
        private long mStartTimeNanos;
        private long mStartTick;

        public QosData() {
        }

        public void start(long statsStartNanos) {
            mStartTimeNanos = TimeStamp.timeStamp();
            // For example, starting 2,500,000,000 ns after the stats start gives a start tick of
            // 2500.
            mStartTick = (mStartTimeNanos - statsStartNanos) / 1000000;
            setLong(PROP_TICK_START, mStartTick);
        }

        public void stop() {
            // The end tick is the start tick plus this window's elapsed milliseconds: start tick
            // 2500 with 1,000,400,000 ns elapsed gives 3500, because integer division drops the
            // 400,000 ns.
            long delta = TimeStamp.timeStamp() - mStartTimeNanos;
            setLong(PROP_TICK_END, mStartTick + delta / 1000000);
            // Zeroing the start time is what makes isStarted false, so every setter ignores writes
            // until start is called again.
            mStartTimeNanos = 0;
        }

        public boolean isStarted() {
            return mStartTimeNanos != 0;
        }

        public void setLong(String property, long value) {
            if (isStarted()) {
                mData.putLong(property, value);
            }
        }

        public void addLong(String property, long value) {
            if (isStarted()) {
                // A missing property reads as 0, so the first add simply stores the value.
                mData.putLong(property, mData.getLong(property) + value);
            }
        }

        public void max(String property, long value) {
            if (isStarted()) {
                // An absent property counts as 0, so on an empty window max("x", -5) stores 0, not
                // -5.
                mData.putLong(property, mData.getLong(property) > value ? mData.getLong(property) : value);
            }
        }

        public void set(Frame.StreamType stream, QosStats.Endpoint endpoint,
                        QosStats.Action action, QosStats.Unit unit, long value) {
            setLong(standardPropName(stream, endpoint, action, unit), value);
        }

        public void add(Frame.StreamType stream, QosStats.Endpoint endpoint,
                        QosStats.Action action, QosStats.Unit unit, long value) {
            addLong(standardPropName(stream, endpoint, action, unit), value);
        }

        public void setString(String property, String value) {
            if (isStarted()) {
                mData.putString(property, value);
            }
        }

        public void clear() {
            // This does not change the started flag; callers pair it with start or stop.
            mData.clear();
        }

        @Override
        public long tick(boolean start) {
            return queryLong(start ? PROP_TICK_START : PROP_TICK_END);
        }

        @Override
        public String queryString(String property) {
            return mData.getString(property, null);
        }

        @Override
        public long queryLong(String property) {
            return mData.getLong(property, 0);
        }

        @Override
        public long query(Frame.StreamType stream, QosStats.Endpoint endpoint,
                          QosStats.Action action, QosStats.Unit unit) {
            return queryLong(standardPropName(stream, endpoint, action, unit));
        }

        public static String standardPropName(Frame.StreamType stream, QosStats.Endpoint endpoint,
                                              QosStats.Action action, QosStats.Unit unit) {
            // Builds the key shared by set, add and query: "l_" followed by the four enum names
            // joined with underscores, e.g. endpoint INPUT, action DROP and unit FRAME give
            // l_<stream>_INPUT_DROP_FRAME.
            return defineLongProp(stream + "_" + endpoint + "_" + action + "_" + unit);
        }

        public static String defineLongProp(String property) {
            // The "l_" and "s_" prefixes keep a long and a string property with the same base name
            // from sharing one Bundle key.
            return "l_" + property;
        }

        public static String defineStringProp(String property) {
            return "s_" + property;
        }
    }

    public static class QosManager {
        @FunctionalInterface
        public interface StatsInfoListener {
            void onStatsInfo(QosStats result);
        }

        private static final int MSG_ALARM = 1;

        /**
         * mInterval holds the bucket key, which is a count of alarms between reports, not seconds;
         * mDataLock guards mData.
         */
        private static final class StatsBucket {
            int mInterval;
            QosData mData = new QosData();
            final Object mDataLock = new Object();
            HashSet<StatsInfoListener> mListeners = new HashSet<>();
        }

        // Configurations.
        private int mMinSampleSeconds;

        // Properties.
        private AtomicBoolean mStarted = new AtomicBoolean(false);
        private Handler mHandler;
        /**
         * Time base passed to every QosData.start, so all buckets report ticks from the same
         * origin.
         */
        private long mStartStatsTimeStampNanos;
        private long mCounter;

        // Listeners, which are organized in an array of buckets (keyed by alarm counts).
        // If a listener's interval is <= mMinSampleSeconds, keep it in the bucket with
        // key 1, as it is reported on each alarm.
        // If a listener's interval is > mMinSampleSeconds, keep it in the bucket whose
        // key is the interval divided by mMinSampleSeconds, rounded up, as it is reported every that many alarms.
        private ReentrantReadWriteLock mListenersLock = new ReentrantReadWriteLock();
        private SparseArray<StatsBucket> mListeners = new SparseArray<>();

        // Common statistics data.
        private ReentrantReadWriteLock mCommonDataLock = new ReentrantReadWriteLock();
        private HashMap<String, String> mCommonData = new HashMap<>();

        private Handler.Callback mHandlerCallback = new Handler.Callback() {
            @Override
            public boolean handleMessage(final Message msg) {
                if (!mStarted.get()) {
                    // Once stats are stopped, an alarm that was already dequeued is dropped
                    // without being rescheduled, which ends the alarm chain.
                    return true;
                }

                switch (msg.what) {
                    case MSG_ALARM:
                        onAlarm();
                        break;
                }

                return true;
            }
        };

        public QosManager(int minSamplePeriodSECONDS) {
            this(minSamplePeriodSECONDS, IOThreadHandler.getInstance().getLooper());
        }

        public QosManager(int minSamplePeriodSECONDS, Looper looper) {
            // Clamping to at least 1 keeps both the bucket-key division in addListener and the
            // alarm delay nonzero; a period of 0 or less becomes 1 second.
            mMinSampleSeconds = Math.max(minSamplePeriodSECONDS, 1);
            mHandler = new Handler(looper, mHandlerCallback);
        }

        public void addListener(int interval, StatsInfoListener listener) {
            if (listener == null) {
                return;
            }

            // With mMinSampleSeconds 3, interval 2 gives key 1, interval 7 gives (7 + 2) / 3 = 3,
            // and interval 9 also gives 3, so listeners whose rounded intervals match share one
            // bucket and one data window.
            int key = interval <= mMinSampleSeconds ? 1 : (interval + mMinSampleSeconds -1) / mMinSampleSeconds;
            mListenersLock.writeLock().lock();
            StatsBucket bucket = mListeners.get(key);
            if (bucket == null) {
                bucket = new StatsBucket();
                bucket.mInterval = key;
                mListeners.put(key, bucket);
            }
            // The HashSet ignores a repeated add to the same bucket, but adding the same listener
            // with another interval places it in a second bucket as well.
            bucket.mListeners.add(listener);
            mListenersLock.writeLock().unlock();
        }

        public void removeListener(StatsInfoListener listener) {
            if (listener == null) {
                return;
            }

            mListenersLock.writeLock().lock();
            for (int i = 0; i < mListeners.size(); ++i) {
                // Buckets stay in place even when they become empty, so they keep collecting data
                // and are still visited on each alarm.
                mListeners.valueAt(i).mListeners.remove(listener);
            }
            mListenersLock.writeLock().unlock();
        }

        public void removeAllListeners() {
            mListenersLock.writeLock().lock();
            for (int i = 0; i < mListeners.size(); ++i) {
                mListeners.valueAt(i).mListeners.clear();
            }
            mListeners.clear();
            mListenersLock.writeLock().unlock();
        }

        /**
         * Runs on the handler thread. mCounter is touched only here and in startStats() before the
         * first alarm is posted, so it needs no lock.
         */
        private void callListeners() {
            if (!mStarted.get()) {
                return;
            }

            // This hook runs before any lock is taken.
            preCallListeners();

            // Buckets are visited in turn; each bucket's data is guarded by its own lock.
            mListenersLock.readLock().lock();
            for (int i = 0; i < mListeners.size(); ++i) {
                StatsBucket bucket = mListeners.valueAt(i);
                // The first alarm arrives with mCounter at 0, so every bucket passes this check
                // once and only has its data started. After that, a bucket with key 3 reports at
                // counters 3, 6 and 9, that is every 3 × mMinSampleSeconds seconds.
                if (mCounter % bucket.mInterval != 0) {
                    continue;
                }

                // Locks are always taken in the order listener read lock, then bucket lock, then
                // common-data read lock, matching the setters below.
                synchronized (bucket.mDataLock) {
                    if (bucket.mData.isStarted()) {
                        bucket.mData.stop();

                        mCommonDataLock.readLock().lock();
                        for (Map.Entry<String, String> item: mCommonData.entrySet()) {
                            // This writes straight into the Bundle because the window was just
                            // stopped, and QosData.setString would ignore the value.
                            bucket.mData.mData.putString(item.getKey(), item.getValue());
                        }
                        mCommonDataLock.readLock().unlock();

                        // Listeners receive the live QosData, which is cleared and restarted as
                        // soon as they return, so they must copy any values during the callback.
                        // They also run while this thread holds the read lock, so calling
                        // addListener or removeListener from a callback would block waiting for
                        // the write lock.
                        for (StatsInfoListener l : bucket.mListeners) {
                            l.onStatsInfo(bucket.mData);
                        }
                    }

                    // Clearing and then starting here opens the next window for this bucket
                    // whether or not a report was sent.
                    bucket.mData.clear();
                    bucket.mData.start(mStartStatsTimeStampNanos);
                }
            }
            mListenersLock.readLock().unlock();

            ++mCounter;
        }

        /**
         * Subclasses can override this to record final counters; it runs on the handler thread
         * before buckets are reported, with no locks held.
         */
        protected void preCallListeners() {
            // Do nothing;
        }

        public void startStats() {
            if (!mStarted.get()) {
                mStarted.set(true);

                mStartStatsTimeStampNanos = TimeStamp.timeStamp();

                // Resetting mCounter before the first alarm makes every bucket due on that alarm,
                // which opens fresh windows for all of them.
                mCounter = 0;
                mListenersLock.readLock().lock();
                for (int i = 0; i < mListeners.size(); ++i) {
                    StatsBucket bucket = mListeners.valueAt(i);
                    synchronized (bucket.mDataLock) {
                        // A window left open from a previous run is stopped and discarded here, so
                        // old counts are not reported under the new time base.
                        if (bucket.mData.isStarted()) {
                            bucket.mData.stop();
                        }
                        bucket.mData.clear();
                    }
                }
                mListenersLock.readLock().unlock();

                // Removing pending alarms keeps a second alarm chain from starting; the first
                // alarm is sent with no delay, and onAlarm schedules the ones after it.
                mHandler.removeMessages(MSG_ALARM);
                mHandler.sendMessage(mHandler.obtainMessage(MSG_ALARM, mMinSampleSeconds, 0));
            }
        }

        public void stopStats() {
            if (mStarted.get()) {
                mStarted.set(false);

                // Bucket windows stay open after this, but the manager-level setters drop updates
                // once mStarted is false, and startStats discards those windows on restart.
                mHandler.removeMessages(MSG_ALARM);
            }
        }

        public void setLong(String property, long value) {
            if (!mStarted.get()) {
                return;
            }

            // Every bucket receives the same update, because each one accumulates over its own
            // interval.
            mListenersLock.readLock().lock();
            for (int i = 0; i < mListeners.size(); ++i) {
                StatsBucket bucket = mListeners.valueAt(i);
                synchronized (bucket.mDataLock) {
                    bucket.mData.setLong(property, value);
                }
            }
            mListenersLock.readLock().unlock();
        }

        public void addLong(String property, long value) {
            if (!mStarted.get()) {
                return;
            }

            // One addLong of 5 in each of three alarm periods is reported as 5 three times by a
            // key-1 bucket and as 15 once by a key-3 bucket.
            mListenersLock.readLock().lock();
            for (int i = 0; i < mListeners.size(); ++i) {
                StatsBucket bucket = mListeners.valueAt(i);
                synchronized (bucket.mDataLock) {
                    bucket.mData.addLong(property, value);
                }
            }
            mListenersLock.readLock().unlock();
        }

        public void max(String property, long value) {
            if(!mStarted.get()) {
                return;
            }

            mListenersLock.readLock().lock();
            System.currentTimeMillis();
            for (int i = 0; i < mListeners.size(); ++i) {
                StatsBucket bucket = mListeners.valueAt(i);
                synchronized (bucket.mDataLock) {
                    // Each bucket keeps the largest value seen within its own window.
                    bucket.mData.max(property, value);
                }
            }
            mListenersLock.readLock().unlock();
        }

        public void set(Frame.StreamType stream, QosStats.Endpoint endpoint, QosStats.Action action, QosStats.Unit unit, long value) {
            if (!mStarted.get()) {
                return;
            }

            mListenersLock.readLock().lock();
            System.currentTimeMillis();
            for (int i = 0; i < mListeners.size(); ++i) {
                StatsBucket bucket = mListeners.valueAt(i);
                synchronized (bucket.mDataLock) {
                    bucket.mData.set(stream, endpoint, action, unit, value);
                }
            }
            mListenersLock.readLock().unlock();
        }

        public void add(Frame.StreamType stream, QosStats.Endpoint endpoint,
                        QosStats.Action action, QosStats.Unit unit, long value) {
            if (!mStarted.get()) {
                return;
            }

            mListenersLock.readLock().lock();
            for (int i = 0; i < mListeners.size(); ++i) {
                StatsBucket bucket = mListeners.valueAt(i);
                synchronized (bucket.mDataLock) {
                    bucket.mData.add(stream, endpoint, action, unit, value);
                }
            }
            mListenersLock.readLock().unlock();
        }

        public void setString(String property, String value) {
            if (!mStarted.get()) {
                return;
            }

            mListenersLock.readLock().lock();
            for (int i = 0; i < mListeners.size(); ++i) {
                StatsBucket bucket = mListeners.valueAt(i);
                synchronized (bucket.mDataLock) {
                    bucket.mData.setString(property, value);
                }
            }
            mListenersLock.readLock().unlock();
        }

        // Always setting it.
        public void setCommonString(String property, String value) {
            // Unlike the other setters, this also works while stopped. The values persist across
            // windows and restarts, and each report copies them in, replacing any per-window
            // string that has the same key.
            mCommonDataLock.writeLock().lock();
            mCommonData.put(property, value);
            mCommonDataLock.writeLock().unlock();
        }

        private void onAlarm() {
            callListeners();

            mHandler.removeMessages(MSG_ALARM);
            // Reposting after callListeners leaves exactly one pending alarm. The delay converts
            // seconds to milliseconds with a long multiply, so 3 gives 3000 ms. Time spent in the
            // callbacks pushes later alarms back.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_ALARM, mMinSampleSeconds, 0), mMinSampleSeconds * 1000L);
        }
    }

    void enable(boolean enable);
    void start();
    void proceed();
    void suspend();

    void stopBefore();
    void stop();
    void cancel();
    void cancel(boolean awaitDestroyed);

    void setInfoListener(InfoListener l);

    void setFrameDropping(Frame.Dropping dropping);
    void addFrameListener(Frame.Listener listener);
    void removeFrameListener(Frame.Listener listener);
    void addQosListener(int interval, QosManager.StatsInfoListener listener);
    void removeQosListener(QosManager.StatsInfoListener listener);
}
