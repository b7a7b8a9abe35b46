package com.cmcm.user.account;

import android.content.Intent;
import android.view.View;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Save button listener: returns the current selected list to the caller and closes.
 */
class EditInterestActivity$4 implements android.view.View.OnClickListener {
    // Join point reported to the click-tracking aspect
    private static final JoinPoint.StaticPart onClickJoinPoint;
    final EditInterestActivity activity;

    static {
        Factory factory = new Factory("EditInterestActivity.java", EditInterestActivity$4.class);
        onClickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.user.account.EditInterestActivity$4", "android.view.View", "v", "", "void"),
                100);
    }

    EditInterestActivity$4(EditInterestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint point = Factory.makeJP(onClickJoinPoint, this, this, v);
            try {
                Intent it = new Intent();
                // Sends the live selectedList object, so it holds whatever the adapters have
                // changed up to this point.
                it.putStringArrayListExtra("list", activity.selectedList);
                // -1 is RESULT_OK, which the caller checks before reading "list".
                activity.setResult(-1, it);
                activity.finish();
            } finally {
                // Reported even when setResult or finish throws.
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable throwable) {
            // Rethrows unchanged so failures still surface.
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable unchanged without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
