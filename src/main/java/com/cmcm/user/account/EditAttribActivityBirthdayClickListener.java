/*
 * Handles a click that opens the birthday picker of an EditAttribActivity, and reports each click
 * to the click-tracking aspect. A static join-point description is built once, when the class
 * loads. Each onClick pairs it with the clicked view to make a join point and then runs
 * showBirthdayPicker. The report runs in a finally block, so the click is tracked even when the
 * picker throws. Any throwable then propagates unchanged.
 */
package com.cmcm.user.account;

import android.view.View;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class EditAttribActivityBirthdayClickListener implements View.OnClickListener {
    // Join point reported to the click-tracking aspect
    private static final JoinPoint.StaticPart onClickJoinPoint;
    final EditAttribActivity activity;

    static {
        Factory factory = new Factory("EditAttribActivity.java", EditAttribActivityBirthdayClickListener.class);
        onClickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.user.account.EditAttribActivity$6", "android.view.View", "v", "", "void"),
                417);
    }

    EditAttribActivityBirthdayClickListener(EditAttribActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint point = Factory.makeJP(onClickJoinPoint, this, this, v);
            try {
                EditAttribActivity.showBirthdayPicker(activity);
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable throwable) {
            // rethrow lets checked throwables escape onClick, which declares none, without
            // wrapping them.
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable unchanged without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
