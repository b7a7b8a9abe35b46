// Stand-in for the SensorsData auto-tracking runtime (com.sensorsdata.analytics.android.runtime): the aspect that tracks check box changes.
package com.sensorsdata.analytics.android.runtime;

import org.aspectj.lang.JoinPoint;

public class CheckBoxOnCheckedChangedAspectj {

    private static final CheckBoxOnCheckedChangedAspectj INSTANCE = new CheckBoxOnCheckedChangedAspectj();

    public static CheckBoxOnCheckedChangedAspectj aspectOf() {
        return INSTANCE;
    }

    public void onCheckedChangedAOP(JoinPoint joinPoint) {
        AopTracker.track("$AppClick", joinPoint);
    }
}
