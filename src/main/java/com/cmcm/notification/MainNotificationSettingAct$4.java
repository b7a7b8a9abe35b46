package com.cmcm.notification;

import android.view.View;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Opens the platform notification settings. The click is reported to the aspect in the finally
 * block, so it is still recorded if starting the screen throws.
 */
class MainNotificationSettingAct$4 implements View.OnClickListener {
    private static final JoinPoint.StaticPart staticPart;
    final MainNotificationSettingAct activity;

    static {
        Factory factory = new Factory("MainNotificationSettingAct.java", MainNotificationSettingAct$4.class);
        staticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.notification.MainNotificationSettingAct$4", "android.view.View", "v", "", "void"), 96);
    }

    MainNotificationSettingAct$4(MainNotificationSettingAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, v);
            try {
                PlatformNotificationSettingAct.launch(this.activity);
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
