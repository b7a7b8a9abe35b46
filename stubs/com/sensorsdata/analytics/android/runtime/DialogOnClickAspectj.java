// Stand-in for the SensorsData auto-tracking runtime (com.sensorsdata.analytics.android.runtime): the aspect that tracks dialog button clicks.
package com.sensorsdata.analytics.android.runtime;

import org.aspectj.lang.JoinPoint;

public class DialogOnClickAspectj {

    private static final DialogOnClickAspectj INSTANCE = new DialogOnClickAspectj();

    public static DialogOnClickAspectj aspectOf() {
        return INSTANCE;
    }

    public void onClickAOP(JoinPoint joinPoint) {
        AopTracker.track("$AppClick", joinPoint);
    }
}
