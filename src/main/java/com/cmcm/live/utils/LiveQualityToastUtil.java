/*
 * Watches playback bitrate and shows a quality toast when the bitrate stays low. One self-renewing
 * task samples the callback's bitrate every 10 seconds and counts it as good when it is at least
 * 40% of maxBitrate, otherwise as low. Another task runs every 10 minutes, turns the counts into a
 * quality level and toasts on a bad level while fewer than three toasts have been shown, then
 * clears the counts. Both tasks run on the main looper's handler, so they share the counters on
 * one thread; stop cancels them and drops the callback.
 */
package com.cmcm.live.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;

import com.torrovex.cmvideo.chat.util.LiveCommonReport;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LiveQualityToastUtil {
    private String liveId;
    private final long toastIntervalMs = 10 * 60 * 1000;//10分钟间隔
    private final long sampleIntervalMs = 10 * 1000;//10秒
    /**
     * The counts are floats, so the ratios in scheduleToastCheck divide in floating point instead
     * of truncating to 0.
     */
    private float lowCount = 0;
    private final int thresholdPercent = 70;
    private float goodCount = 0;
    private float totalCount = 0;
    private int toastCount = 0;
    private final int maxToasts = 3;
    private final static int GOOD_ESTIMAOR = 1;
    private final static int BAD_ESTIMAOR = 3;
    private final static int NORMAL = 2; //正常
    private boolean isVod = false;

    /**
     * -1 means no window has been evaluated since the last reset.
     */
    private int qualityLevel = -1;

    @IntDef({GOOD_ESTIMAOR, BAD_ESTIMAOR}) // ‘@IntDef’ 通过注解更多的明确值，避免了在方法上使用枚举消耗内存和速度的问题
    @Retention(RetentionPolicy.SOURCE) // 元注解
    public @interface Quality {
    }

    private int maxBitrate = 0;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };
    public LiveQualityCallBack callback;

    public LiveQualityToastUtil(boolean isvod, String liveId, @Nullable LiveQualityCallBack callback) {
        this.callback = callback;
        this.isVod = isvod;
        this.liveId = liveId;
    }

    /**
     * Changing the reference bitrate also clears the counts and the toast total, so samples judged
     * against the old value are discarded.
     */
    public final void setMaxBitrate(int maxBitrate) {
        this.maxBitrate = maxBitrate;
        this.reset();
    }

    public final void stop() {
        if (handler != null) {
            // A null token removes every pending runnable on this handler, which ends both
            // self-renewing chains.
            handler.removeCallbacksAndMessages(null);
        }
        this.reset();
        this.callback = null;
    }

    /**
     * Each call starts its own chain; calling it again without stop() runs two chains against the
     * same counters.
     */
    public final void scheduleToastCheck() {
        handler.postDelayed(
            new Runnable() {
                @Override
                public void run() {
                    // At least 80% low samples means bad; otherwise at least 80% good means good.
                    // Example: 48 low out of 60 gives 0.8, which is bad. With no samples, 0/0 is
                    // NaN, both comparisons are false, and the level is normal.
                    if (lowCount / totalCount >= 0.8f) {
                        qualityLevel = BAD_ESTIMAOR;
                    } else if ((goodCount / totalCount) >= 0.8f) {
                        qualityLevel = GOOD_ESTIMAOR;
                    } else {
                        qualityLevel = NORMAL;
                    }
                    new StringBuilder("runToastThread:   ").append(qualityLevel);
                    if (qualityLevel == GOOD_ESTIMAOR && toastCount < maxToasts && isVod) {
                        // 画质良好时不提示
                    } else if (qualityLevel == BAD_ESTIMAOR && toastCount < maxToasts) {
                        callback.showToast();
                        toastCount++;
                        // The report fires once, on the toast that reaches the limit. Later
                        // windows show no toast until reset.
                        if (toastCount == maxToasts) {
                            LiveCommonReport.reportSingleClick(30, 0, liveId, isVod ? 1 : 2);
                        }
                    }
                    totalCount = 0;
                    lowCount = 0;
                    goodCount = 0;
                    LiveQualityToastUtil.this.scheduleToastCheck();
                }
            },
            toastIntervalMs
        );
    }

    // 采样
    public final void scheduleBitrateSample() {
        handler.postDelayed(
            new Runnable() {
                @Override
                public void run() {
                    int bitRate = callback.getBitrate();
                    // Example: with maxBitrate 2000, a bitrate of 800 or more counts as good and
                    // 799 counts as low.
                    if (bitRate >= maxBitrate * 0.4) {
                        goodCount++;
                    } else {
                        lowCount++;
                    }

                    totalCount++;

                    new StringBuilder("bitRate:  ").append(bitRate).append("  mMaxBitrate:  ").append(maxBitrate);
                    new StringBuilder("mBatterNum:  ").append(goodCount).append("  mLowNum:  ")
                        .append(lowCount).append("  mTotalNum:  ").append(totalCount);

                    LiveQualityToastUtil.this.scheduleBitrateSample();
                }
            },
            sampleIntervalMs
        );
    }

    /**
     * Clears the window counts and the toast total, so up to three toasts can be shown again.
     */
    public final void reset() {
        totalCount = 0;
        lowCount = 0;
        goodCount = 0;
        qualityLevel = -1;
        toastCount = 0;
    }

    public interface LiveQualityCallBack{
        int getBitrate();
        void showToast();
    }
}
