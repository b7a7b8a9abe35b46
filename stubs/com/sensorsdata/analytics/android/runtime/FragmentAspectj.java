// Stand-in for the SensorsData auto-tracking runtime (com.sensorsdata.analytics.android.runtime): the aspect that tracks fragment screens.
package com.sensorsdata.analytics.android.runtime;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

public class FragmentAspectj {

    private static final FragmentAspectj INSTANCE = new FragmentAspectj();

    public static FragmentAspectj aspectOf() {
        return INSTANCE;
    }

    /** Runs the woven onCreateView and hands back the view it made. */
    public Object fragmentOnCreateViewMethod(ProceedingJoinPoint joinPoint) throws Throwable {
        return joinPoint.proceed();
    }

    public void onResumeMethod(JoinPoint joinPoint) {
        AopTracker.track("$AppViewScreen", joinPoint);
    }

    public void setUserVisibleHintMethod(JoinPoint joinPoint) {
        if (isTrue(joinPoint)) {
            AopTracker.track("$AppViewScreen", joinPoint);
        }
    }

    public void onHiddenChangedMethod(JoinPoint joinPoint) {
        if (!isTrue(joinPoint)) {
            AopTracker.track("$AppViewScreen", joinPoint);
        }
    }

    /** The boolean argument of setUserVisibleHint/onHiddenChanged. */
    private static boolean isTrue(JoinPoint joinPoint) {
        Object[] args = joinPoint == null ? null : joinPoint.getArgs();
        return args != null && args.length > 0 && Boolean.TRUE.equals(args[0]);
    }
}
