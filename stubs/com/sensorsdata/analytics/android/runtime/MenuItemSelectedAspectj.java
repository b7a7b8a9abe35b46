// Stand-in for the SensorsData auto-tracking runtime (com.sensorsdata.analytics.android.runtime): the aspect that tracks menu item selection.
package com.sensorsdata.analytics.android.runtime;

import org.aspectj.lang.JoinPoint;

public class MenuItemSelectedAspectj {

    private static final MenuItemSelectedAspectj INSTANCE = new MenuItemSelectedAspectj();

    public static MenuItemSelectedAspectj aspectOf() {
        return INSTANCE;
    }

    public void onOptionsItemSelectedAOP(JoinPoint joinPoint) {
        AopTracker.track("$AppClick", joinPoint);
    }
}
