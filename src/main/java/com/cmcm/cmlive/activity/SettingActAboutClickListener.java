package com.cmcm.cmlive.activity;

import android.content.Intent;
import android.view.View;

import com.cmcm.user.AboutActivity;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Click handler that opens AboutActivity and then calls reportSettingClick with 9.
 */
class SettingActAboutClickListener implements View.OnClickListener {
    // Join point used by the click tracking aspect
    private static final JoinPoint.StaticPart clickStaticPart;
    final SettingAct settingAct;

    static {
        Factory factory = new Factory("SettingAct.java", SettingActAboutClickListener.class);
        clickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.cmlive.activity.SettingAct$4", "android.view.View", "v", "", "void"),
                235);
    }

    SettingActAboutClickListener(SettingAct settingAct) {
        this.settingAct = settingAct;
    }

    /**
     * reportSettingClick runs only after startActivity returns normally; tracking in finally runs in
     * every case.
     */
    @Override
    public void onClick(View v) {
        try {
            JoinPoint point = Factory.makeJP(clickStaticPart, this, this, v);
            try {
                Intent intent = new Intent(this.settingAct, AboutActivity.class);
                this.settingAct.startActivity(intent);
                // Each settings entry passes its own fixed value here, for example 9 for this one
                // and 10 for the contact entry.
                SettingAct.reportSettingClick(9);
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable unchanged, without wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
