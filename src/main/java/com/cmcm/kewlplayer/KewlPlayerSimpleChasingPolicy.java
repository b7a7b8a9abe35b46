/*
 * Picks a playback speed from buffer length, with hysteresis between two thresholds; the
 * no-argument constructor uses ratio 1.0, so it always returns normal speed.
 */
package com.cmcm.kewlplayer;

public class KewlPlayerSimpleChasingPolicy implements IKewlPlayerChasingPolicy {
    /**
     * 比正常速度快多少
     */
    private float speedRatio = 1.0f;
    /**
     * 当缓冲大于aheadThreshold(ms)时，开始加速
     * (使用-1表示无限大)
     */
    int aheadThreshold = -1;
    /**
     * 当缓冲不足behindThreshold(ms)时，恢复原始速度
     * (负数表示不启用)
     */
    private int behindThreshold = -1;

    public KewlPlayerSimpleChasingPolicy(float speedRatio, int aheadThresholdMs, int behindThresholdMs) {
        this.speedRatio = speedRatio;
        aheadThreshold = aheadThresholdMs;
        behindThreshold = behindThresholdMs;
    }

    public KewlPlayerSimpleChasingPolicy() {
        this(1.0f, -1, -1);
    }

    @Override
    public final float getChasingRatio(int bufferingMs, boolean isBuffering) {
        // With ahead 3000, behind 1000 and ratio 1.2, 3500 ms gives 1.2 and 800 ms gives 1.0. 2000
        // ms gives 1.2 only if isBuffering came in true. A negative threshold disables its check.
        if ((aheadThreshold < 0) || (bufferingMs <= aheadThreshold)) {
            if ((behindThreshold >= 0) && (bufferingMs <= behindThreshold)) {
                isBuffering = false;
            }
        } else {
            isBuffering = true;
        }

        if (isBuffering) {
            return this.speedRatio;
        }
        return 1.0f;
    }
}
