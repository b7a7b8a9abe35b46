package com.cmcm.cmlive.activity;

import android.view.View;

import com.cmcm.notification.MainNotificationSettingAct;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Click handler that opens MainNotificationSettingAct and then calls reportSettingClick with 4.
 */
class SettingActNotificationClickListener implements View.OnClickListener {
    // Join point used by the click tracking aspect
    private static final JoinPoint.StaticPart clickStaticPart;
    final SettingAct settingAct;

    static {
        Factory factory = new Factory("SettingAct.java", SettingActNotificationClickListener.class);
        clickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.cmlive.activity.SettingAct$7", "android.view.View", "v", "", "void"),
                263);
    }

    SettingActNotificationClickListener(SettingAct settingAct) {
        this.settingAct = settingAct;
    }

    /**
     * A throw from launch skips reportSettingClick, while finally still tracks the click.
     */
    @Override
    public void onClick(View v) {
        try {
            JoinPoint point = Factory.makeJP(clickStaticPart, this, this, v);
            try {
                MainNotificationSettingAct.launch(this.settingAct);
                SettingAct.reportSettingClick(4);
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable unchanged, without wrapping it or declaring checked
            // types.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
