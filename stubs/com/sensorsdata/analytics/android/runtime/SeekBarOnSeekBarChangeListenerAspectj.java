// Stand-in for the SensorsData auto-tracking runtime (com.sensorsdata.analytics.android.runtime): the aspect that tracks seek bar drags.
package com.sensorsdata.analytics.android.runtime;

import org.aspectj.lang.JoinPoint;

public class SeekBarOnSeekBarChangeListenerAspectj {

    private static final SeekBarOnSeekBarChangeListenerAspectj INSTANCE = new SeekBarOnSeekBarChangeListenerAspectj();

    public static SeekBarOnSeekBarChangeListenerAspectj aspectOf() {
        return INSTANCE;
    }

    public void onStartTrackingTouchMethod(JoinPoint joinPoint) {
        AopTracker.track("$AppClick", joinPoint);
    }

    public void onStopTrackingTouchMethod(JoinPoint joinPoint) {
        AopTracker.track("$AppClick", joinPoint);
    }
}
