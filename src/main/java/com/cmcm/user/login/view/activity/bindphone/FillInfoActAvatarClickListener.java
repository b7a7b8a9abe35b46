/*
 * Handles a click on the avatar in FillInfoAct: it runs the activity's avatar handler, takes focus
 * off the name field, and always hands the click's join point to the analytics click aspect, even
 * when either step throws.
 */
package com.cmcm.user.login.view.activity.bindphone;

import android.view.View;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class FillInfoActAvatarClickListener implements View.OnClickListener {
    private static final JoinPoint.StaticPart clickPointcut;
    final FillInfoAct activity;

    // Join point for the analytics click aspect
    static {
        Factory factory = new Factory("FillInfoAct.java", FillInfoActAvatarClickListener.class);
        clickPointcut = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.user.login.view.activity.bindphone.FillInfoAct$3", "android.view.View", "v", "", "void"), 235);
    }

    FillInfoActAvatarClickListener(FillInfoAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        JoinPoint joinPoint = Factory.makeJP(clickPointcut, this, this, view);
        try {
            FillInfoAct.onAvatarClick(this.activity);
            // Runs after the handler; if the name field held focus, clearing it calls that field's
            // focus-change listener with hasFocus false.
            this.activity.nameEdit.clearFocus();
        } finally {
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
        }
    }
}
