package com.cmcm.notification;

import android.view.View;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Tapping the country code field opens the soft keyboard for it. The click is reported to the
 * aspect in the finally block.
 */
class MainNotificationSettingAct$7 implements View.OnClickListener {
    private static final JoinPoint.StaticPart staticPart;
    final MainNotificationSettingAct activity;

    static {
        Factory factory = new Factory("MainNotificationSettingAct.java", MainNotificationSettingAct$7.class);
        staticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.notification.MainNotificationSettingAct$7", "android.view.View", "v", "", "void"), 153);
    }

    MainNotificationSettingAct$7(MainNotificationSettingAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, v);
            try {
                // Passes the tapped view so the keyboard attaches to the field itself.
                this.activity.showSoftInput2(v);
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
