package com.cmcm.user.account;

import android.view.View;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Back button listener: closes the screen without setting a result, so edits are dropped.
 */
class EditInterestActivity$3 implements android.view.View.OnClickListener {
    // Join point reported to the click-tracking aspect
    private static final JoinPoint.StaticPart onClickJoinPoint;
    final EditInterestActivity activity;

    static {
        Factory factory = new Factory("EditInterestActivity.java", EditInterestActivity$3.class);
        onClickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.user.account.EditInterestActivity$3", "android.view.View", "v", "", "void"),
                82);
    }

    EditInterestActivity$3(EditInterestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint point = Factory.makeJP(onClickJoinPoint, this, this, v);
            try {
                activity.finish();
            } finally {
                // Reported in finally so tracking sees the click even if finish throws.
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable throwable) {
            // Throwables pass through unchanged, so tracking does not hide failures.
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable unchanged without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Unchecked cast so checked exceptions can leave without being declared.
        throw (T) thrown;
    }
}
