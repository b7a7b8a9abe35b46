// Stand-in for the SensorsData auto-tracking runtime (com.sensorsdata.analytics.android.runtime): the aspect that tracks radio group changes.
package com.sensorsdata.analytics.android.runtime;

import org.aspectj.lang.JoinPoint;

public class RadioGroupOnCheckedChangeAspectj {

    private static final RadioGroupOnCheckedChangeAspectj INSTANCE = new RadioGroupOnCheckedChangeAspectj();

    public static RadioGroupOnCheckedChangeAspectj aspectOf() {
        return INSTANCE;
    }

    public void onCheckedChangedAOP(JoinPoint joinPoint) {
        AopTracker.track("$AppClick", joinPoint);
    }
}
