package com.cmcm.cmlive.activity;

import android.view.View;

import com.cm.kinfoc.BaseTracerImpl;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Click handler that reports "kewl_40027" and then calls openFacebookPage.
 */
class SettingActFacebookClickListener implements View.OnClickListener {
    // Join point used by the click tracking aspect
    private static final JoinPoint.StaticPart clickStaticPart;
    final SettingAct settingAct;

    static {
        Factory factory = new Factory("SettingAct.java", SettingActFacebookClickListener.class);
        clickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.cmlive.activity.SettingAct$8", "android.view.View", "v", "", "void"),
                270);
    }

    SettingActFacebookClickListener(SettingAct settingAct) {
        this.settingAct = settingAct;
    }

    /**
     * The event is reported before the page is opened, so it is counted even when opening fails.
     */
    @Override
    public void onClick(View v) {
        try {
            JoinPoint point = Factory.makeJP(clickStaticPart, this, this, v);
            try {
                new BaseTracerImpl("kewl_40027").report();
                // Uses the base context rather than the activity itself.
                SettingAct.openFacebookPage(this.settingAct.getBaseContext());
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
