// Stand-in for the SensorsData auto-tracking runtime (com.sensorsdata.analytics.android.runtime): the aspect that tracks spinner selection.
package com.sensorsdata.analytics.android.runtime;

import org.aspectj.lang.JoinPoint;

public class SpinnerOnItemSelectedAspectj {

    private static final SpinnerOnItemSelectedAspectj INSTANCE = new SpinnerOnItemSelectedAspectj();

    public static SpinnerOnItemSelectedAspectj aspectOf() {
        return INSTANCE;
    }

    public void onItemSelectedAOP(JoinPoint joinPoint) {
        AopTracker.track("$AppClick", joinPoint);
    }
}
