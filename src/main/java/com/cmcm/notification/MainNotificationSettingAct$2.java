package com.cmcm.notification;

import android.view.View;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Opens the notification manager screen. The join point is built before the action and reported in
 * the finally block, so the click is tracked even when the start call throws.
 */
class MainNotificationSettingAct$2 implements View.OnClickListener {
    private static final JoinPoint.StaticPart staticPart;
    final MainNotificationSettingAct activity;

    static {
        Factory factory = new Factory("MainNotificationSettingAct.java", MainNotificationSettingAct$2.class);
        staticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.notification.MainNotificationSettingAct$2", "android.view.View", "v", "", "void"), 82);
    }

    MainNotificationSettingAct$2(MainNotificationSettingAct activity) {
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
            // Rethrows the original throwable unchanged. The unchecked generic cast lets a checked
            // exception pass without wrapping.
            throw rethrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
