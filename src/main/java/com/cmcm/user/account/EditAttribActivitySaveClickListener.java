/*
 * Saves the profile when the save button is clicked, but only once a change has been recorded. The
 * analytics hook receives the join point in a finally block.
 */
package com.cmcm.user.account;

import android.view.View;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class EditAttribActivitySaveClickListener implements View.OnClickListener {
    // click tracking join point
    private static final JoinPoint.StaticPart staticPart;
    /**
     * Screen whose profileChanged flag gates the save.
     */
    final EditAttribActivity activity;

    static {
        Factory factory;
        staticPart = (factory = new Factory("EditAttribActivity.java", EditAttribActivitySaveClickListener.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.user.account.EditAttribActivity$23", "android.view.View", "v", "",
                "void"), 1096);
    }

    EditAttribActivitySaveClickListener(EditAttribActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint point = Factory.makeJP(staticPart, this, this, v);
            try {
                // With no change recorded the click does nothing except the analytics report.
                if (this.activity.profileChanged) {
                    EditAttribActivity.saveProfile(this.activity);
                }
            } finally {
                // In finally, so the report happens even when saving throws.
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The erased cast performs no check, letting the caught throwable propagate unchanged.
        throw (T) thrown;
    }
}
