package com.cmcm.notification;

import android.view.View;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Opens the live notification settings. The click is reported to the aspect in the finally block,
 * so it is recorded even when starting the screen throws.
 */
class MainNotificationSettingAct$3 implements View.OnClickListener {
    private static final JoinPoint.StaticPart staticPart;
    final MainNotificationSettingAct activity;

    static {
        Factory factory = new Factory("MainNotificationSettingAct.java", MainNotificationSettingAct$3.class);
        staticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.notification.MainNotificationSettingAct$3", "android.view.View", "v", "", "void"), 89);
    }

    MainNotificationSettingAct$3(MainNotificationSettingAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, v);
            try {
                LivingNotificationSettingAct.start(this.activity);
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
            }
        } catch (Throwable thrown) {
            // Passes the original throwable on unchanged, so callers see the real failure.
            throw rethrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
