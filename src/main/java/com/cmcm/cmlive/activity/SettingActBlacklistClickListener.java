package com.cmcm.cmlive.activity;

import android.view.View;

import com.cmcm.letter.view.activity.BlacklistActivity;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Click handler that starts BlacklistActivity through its own start method and then calls
 * reportSettingClick with 2.
 */
class SettingActBlacklistClickListener implements View.OnClickListener {
    // Join point used by the click tracking aspect
    private static final JoinPoint.StaticPart clickStaticPart;
    final SettingAct settingAct;

    static {
        Factory factory = new Factory("SettingAct.java", SettingActBlacklistClickListener.class);
        clickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.cmlive.activity.SettingAct$5", "android.view.View", "v", "", "void"),
                244);
    }

    SettingActBlacklistClickListener(SettingAct settingAct) {
        this.settingAct = settingAct;
    }

    /**
     * If BlacklistActivity.start throws, reportSettingClick is skipped, but the click is still tracked in
     * finally.
     */
    @Override
    public void onClick(View view) {
        try {
            JoinPoint point = Factory.makeJP(clickStaticPart, this, this, view);
            try {
                BlacklistActivity.start(this.settingAct);
                SettingAct.reportSettingClick(2);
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
