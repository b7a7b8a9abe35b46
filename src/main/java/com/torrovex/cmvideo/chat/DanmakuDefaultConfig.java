/*
 * Provides the danmaku settings through a lazily created singleton: width factor and base speed
 * are read remotely and clamped to fallbacks, while jitter and row count are fixed.
 */
package com.torrovex.cmvideo.chat;

import com.cmcm.live.utils.cloudconfig.RemoteConfig;

/**
 * 默认弹幕配置，从云端获取部分配置
 */
public class DanmakuDefaultConfig implements DanmakuManager.IDanmakuConfig {
    private static DanmakuDefaultConfig instance;
    private static final Object lock = new Object();

    /**
     * Every call takes the lock, so concurrent first calls still share one instance.
     */
    public static DanmakuDefaultConfig getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new DanmakuDefaultConfig();
            }
            return instance;
        }
    }

    @Override
    public final double getWidthFactor() {
        double factor = (double) RemoteConfig.getDanmuSpace();
        // Values outside 0 to 5 fall back to 0.5, so 7 gives 0.5 and 3 gives 3.0.
        return factor < 0 || factor > 5 ? 0.5 : factor;
    }

    @Override
    public final double getBaseSpeed() {
        double baseSpeed = (double) RemoteConfig.getDanmuSpeed();
        // Speeds below 0.01 or above 5 fall back to 0.2, so 0 gives 0.2.
        return baseSpeed < 0.01 || baseSpeed > 5 ? 0.2 : baseSpeed;
    }

    @Override
    public final double getSpeedJitter() {
        return 0;
    }

    @Override
    public final int getMaxRows() {
        return 2;
    }
}
