package com.cmcm.cmlive.activity;

import android.view.View;

import com.cm.crash.ServiceConfigManager;
import com.cm.util.PostALGDataUtil;
import com.cmcm.notification.ActivityAct;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Click handler that saves a flag, opens a page through ActivityAct and posts function activity
 * 152801.
 */
class SettingActAccountSafetyClickListener implements View.OnClickListener {
    // Join point used by the click tracking aspect
    private static final JoinPoint.StaticPart clickStaticPart;
    final SettingAct settingAct;

    static {
        Factory factory = new Factory("SettingAct.java", SettingActAccountSafetyClickListener.class);
        clickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.cmlive.activity.SettingAct$3", "android.view.View", "v", "", "void"),
                223);
    }

    SettingActAccountSafetyClickListener(SettingAct settingAct) {
        this.settingAct = settingAct;
    }

    /**
     * The boolean under bindRefreshKey is saved as true before the launch, so it stays set even if
     * the launch throws.
     */
    @Override
    public void onClick(View v) {
        try {
            JoinPoint point = Factory.makeJP(clickStaticPart, this, this, v);
            try {
                ServiceConfigManager.getInstance(this.settingAct).saveBoolean(this.settingAct.bindRefreshKey, true);
                // The URL comes from SettingAct.onClose(); false is passed through to
                // launchWithUrl as it stands.
                ActivityAct.launchWithUrl(this.settingAct, SettingAct.onClose(), false);
                // Runs only if the launch returned without throwing.
                PostALGDataUtil.postFunctionActive(152801);
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
