package com.cmcm.cmlive.activity;

import android.view.View;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Click handler that only closes SettingAct.
 */
class SettingActBackClickListener implements View.OnClickListener {
    // Join point used by the click tracking aspect
    private static final JoinPoint.StaticPart clickStaticPart;
    final SettingAct settingAct;

    static {
        Factory factory = new Factory("SettingAct.java", SettingActBackClickListener.class);
        clickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.cmlive.activity.SettingAct$2", "android.view.View", "v", "", "void"),
                203);
    }

    SettingActBackClickListener(SettingAct settingAct) {
        this.settingAct = settingAct;
    }

    /**
     * finish() only asks for the activity to close, so the tracking call in finally still runs on
     * this instance.
     */
    @Override
    public void onClick(View v) {
        try {
            JoinPoint point = Factory.makeJP(clickStaticPart, this, this, v);
            try {
                this.settingAct.finish();
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable unchanged, so a failing finish still reaches the
            // caller after tracking.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
