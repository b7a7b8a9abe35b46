/*
 * Supplies the paid danmaku tuning: 10 rows and a fixed 0.1 speed jitter, with spacing and speed
 * from RemoteConfig. These fall back to 0.5 and 0.2 when outside 0–5 and 0.01–5.
 */
package com.torrovex.cmvideo.chat;

import com.cmcm.live.utils.cloudconfig.RemoteConfig;

public class DanmakuPayConfig implements DanmakuManager.IDanmakuConfig {

    private static final String TAG = "DanmakuPayConfig";

    @Override
    public final int getMaxRows() {
        return  10;
    }

    @Override
    public final double getWidthFactor() {
        double ac = RemoteConfig.getDanmuSpace();
        return ac < 0.0 || ac > 5.0 ? 0.5 : ac;
    }

    @Override
    public final double getBaseSpeed() {
        double ac = RemoteConfig.getDanmuSpeed();
        return ac < 0.01 || ac > 5 ? 0.2 : ac;
    }


    @Override
    public final double getSpeedJitter() {
        return 0.1;
    }

}
