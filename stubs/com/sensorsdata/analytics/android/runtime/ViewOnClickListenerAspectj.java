// Stand-in for the SensorsData auto-tracking runtime (com.sensorsdata.analytics.android.runtime): the aspect that tracks view clicks.
package com.sensorsdata.analytics.android.runtime;

import org.aspectj.lang.JoinPoint;

public class ViewOnClickListenerAspectj {

    private static final ViewOnClickListenerAspectj INSTANCE = new ViewOnClickListenerAspectj();

    public static ViewOnClickListenerAspectj aspectOf() {
        return INSTANCE;
    }

    public void onViewClickAOP(JoinPoint joinPoint) {
        AopTracker.track("$AppClick", joinPoint);
    }
}
