package com.cmcm.cmlive.activity;

import android.content.DialogInterface;

import com.cm.kinfoc.BaseTracerImpl;
import com.sensorsdata.analytics.android.runtime.DialogOnClickAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * Dialog button handler that only reports the "kewl_40019" tracer event; the button index is
 * ignored apart from tracking.
 */
class SettingActLogoutCancelListener implements DialogInterface.OnClickListener {
    // Join point used by the dialog click tracking aspect
    private static final JoinPoint.StaticPart clickStaticPart;
    final SettingAct settingAct;

    static {
        Factory factory = new Factory("SettingAct.java", SettingActLogoutCancelListener.class);
        clickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.cmlive.activity.SettingAct$19",
                        "android.content.DialogInterface:int", "dialog:which", "", "void"), 529);
    }

    SettingActLogoutCancelListener(SettingAct settingAct) {
        this.settingAct = settingAct;
    }

    /**
     * The int which is boxed through Conversions, because the join point takes its arguments as
     * objects.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            JoinPoint point = Factory.makeJP(clickStaticPart, this, this, dialog, Conversions.intObject(which));
            try {
                new BaseTracerImpl("kewl_40019").report();
            } finally {
                // Runs in finally, so the dialog click is tracked even if report throws.
                DialogOnClickAspectj.aspectOf().onClickAOP(point);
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
