// Stand-in for the SensorsData auto-tracking runtime (com.sensorsdata.analytics.android.runtime): the aspect that tracks list item clicks.
package com.sensorsdata.analytics.android.runtime;

import org.aspectj.lang.JoinPoint;

public class AdapterViewOnItemClickListenerAspectj {

    private static final AdapterViewOnItemClickListenerAspectj INSTANCE = new AdapterViewOnItemClickListenerAspectj();

    public static AdapterViewOnItemClickListenerAspectj aspectOf() {
        return INSTANCE;
    }

    public void onItemClickAOP(JoinPoint joinPoint) {
        AopTracker.track("$AppClick", joinPoint);
    }
}
