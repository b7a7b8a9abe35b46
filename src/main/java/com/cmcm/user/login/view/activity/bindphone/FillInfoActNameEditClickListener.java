/*
 * Handles a click on the name field of FillInfoAct by calling FillInfoAct.markAvatarChanged. The
 * finally block passes the click's join point to the analytics click aspect.
 */
package com.cmcm.user.login.view.activity.bindphone;

import android.view.View;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class FillInfoActNameEditClickListener implements View.OnClickListener {
    private static final JoinPoint.StaticPart clickPointcut;
    final FillInfoAct activity;

    // Join point for the analytics click aspect
    static {
        Factory factory = new Factory("FillInfoAct.java", FillInfoActNameEditClickListener.class);
        clickPointcut = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.user.login.view.activity.bindphone.FillInfoAct$4", "android.view.View", "v", "", "void"), 246);
    }

    FillInfoActNameEditClickListener(FillInfoAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        JoinPoint joinPoint = Factory.makeJP(clickPointcut, this, this, view);
        try {
            // Unlike the avatar, gender and birthday click listeners, this one does not clear the
            // name field's focus.
            FillInfoAct.markAvatarChanged(this.activity);
        } finally {
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
        }
    }
}
