package com.cmcm.user.login.view.activity.bindphone;

import android.content.DialogInterface;

import com.sensorsdata.analytics.android.runtime.DialogOnClickAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * Dialog click listener for the bind-phone screen; the click runs access$7100 on the activity,
 * then always passes the join point to the click-tracking aspect, even when the action throws.
 */
class BindPhoneActClosure7 implements android.content.DialogInterface.OnClickListener {
    private static final JoinPoint.StaticPart onClickStaticPart;
    final BindPhoneAct act;

    static {
        Factory factory;
        onClickStaticPart = (factory = new Factory("BindPhoneAct.java", BindPhoneActClosure7.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.user.login.view.activity.bindphone.BindPhoneAct$13",
                "android.content.DialogInterface:int", "dialog:which", "", "void"), 548);
    }

    BindPhoneActClosure7(BindPhoneAct act) {
        this.act = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // The join point is built before the action runs so the tracking hook in the finally
            // block always has it.
            JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, dialog, Conversions.intObject(which));
            try {
                BindPhoneAct.access$7100(this.act);
            } finally {
                // Dialog click tracking hook
                DialogOnClickAspectj.aspectOf().onClickAOP(point);
            }
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * Rethrows any Throwable, checked or not, without wrapping it; the returned type only lets
     * callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
