package com.cmcm.user.global.view;

import android.view.View;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Click listener for the root view; it only reports the click to the analytics aspect and does
 * nothing else.
 */
class GlobalMapFragment$1 implements View.OnClickListener {
    GlobalMapFragment$1(GlobalMapFragment fragment) {
        super();
    }

    private static final JoinPoint.StaticPart onClickJoinPoint;

    static {
        Factory factory = new Factory("GlobalMapFragment.java", GlobalMapFragment$1.class);
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.user.global.view.GlobalMapFragment$1", "android.view.View", "v", "", "void"), 71);
    }

    @Override  // android.view.View$OnClickListener
    public void onClick(View v) {
        Object thisObj = this;

        try {
            JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, thisObj, thisObj, v);
            // Any throwable from the aspect is rethrown as is, so a failure in the aspect reaches
            // the click caller.
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
        }
        catch(Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable exception)
            throws T {
        throw (T)exception;
    }
}
