/*
 * Handles the back button of the attribute editing screen. When the activity allows exit, it hides
 * the keyboard, then finishes. For source type 1 it first resets the account and opens the login
 * screen. A join point is built before the handler runs and handed to the view-click analytics
 * hook afterwards.
 */
package com.cmcm.user.account;

import android.view.View;

import com.cmcm.user.login.view.activity.LoginMainAct;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class EditAttribActivityBackClickListener implements View.OnClickListener {
    // click tracking join point
    private static final JoinPoint.StaticPart staticPart;
    /**
     * Owning screen; its canExit flag, sourceType and helpers decide what a click does.
     */
    final EditAttribActivity activity;

    static {
        Factory factory;
        // Built once when the class loads, so each click only creates its per-call join point.
        staticPart = (factory = new Factory("EditAttribActivity.java", EditAttribActivityBackClickListener.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.user.account.EditAttribActivity$22", "android.view.View", "v", "",
                "void"), 1070);
    }

    EditAttribActivityBackClickListener(EditAttribActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint point = Factory.makeJP(staticPart, this, this, v);
            try {
                // When canExit is false the click does nothing except the analytics report.
                if (this.activity.canExit) {
                    this.activity.hideKeyboard();
                    // Only source type 1 resets the account and goes to login; every other type
                    // just finishes.
                    if (this.activity.sourceType == 1) {
                        AccountManager.getInstance().resetAccount();
                        LoginMainAct.openWithFlag(this.activity, 0, 6);
                    }
                    this.activity.finish();
                }
            } finally {
                // Placed in finally so the click is reported even when the handler throws.
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The generic cast is erased, so no runtime check happens and the original throwable
        // propagates unwrapped.
        throw (T) thrown;
    }
}
