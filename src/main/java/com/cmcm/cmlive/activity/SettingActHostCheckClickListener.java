package com.cmcm.cmlive.activity;

import android.content.Intent;
import android.view.View;

import com.cm.http.check.HostCheckActivity;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Click handler that opens HostCheckActivity from SettingAct; the static part below is built once
 * per class and reused on every click.
 */
class SettingActHostCheckClickListener implements View.OnClickListener {
    // Join point used by the click tracking aspect
    private static final JoinPoint.StaticPart clickStaticPart;
    final SettingAct settingAct;

    static {
        Factory factory = new Factory("SettingAct.java", SettingActHostCheckClickListener.class);
        clickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.cmlive.activity.SettingAct$16", "android.view.View", "v", "",
                        "void"), 413);
    }

    SettingActHostCheckClickListener(SettingAct settingAct) {
        this.settingAct = settingAct;
    }

    /**
     * The tracking aspect is called in finally, so the click is reported even when starting the
     * activity throws.
     */
    @Override
    public void onClick(View v) {
        try {
            JoinPoint point = Factory.makeJP(clickStaticPart, this, this, v);
            try {
                this.settingAct.startActivity(new Intent(this.settingAct, HostCheckActivity.class));
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable unchanged, so checked exceptions pass through
            // onClick without being wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The generic cast is never checked at runtime, so any throwable leaves as is; the return
        // type only lets callers write "throw".
        throw (T) thrown;
    }
}
