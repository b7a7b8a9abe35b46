/*
 * Clears the activity's alert dialog when any button of the finish dialog is clicked. The call is
 * wrapped so the dialog-click analytics hook receives a join point carrying the dialog and the
 * boxed button index. The dismiss listener runs the same clear, so closing the dialog either way
 * ends in that call.
 */
package com.cmcm.user.account;

import android.content.DialogInterface;

import com.sensorsdata.analytics.android.runtime.DialogOnClickAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

class EditAttribActivityFinishDialogClickListener implements DialogInterface.OnClickListener {
    // click tracking join point
    private static final JoinPoint.StaticPart staticPart;
    /**
     * Activity whose alert dialog gets cleared.
     */
    final EditAttribActivity activity;

    static {
        Factory factory;
        staticPart = (factory = new Factory("EditAttribActivity.java", EditAttribActivityFinishDialogClickListener.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.user.account.EditAttribActivity$26",
                "android.content.DialogInterface:int", "dialog:which", "", "void"), 1615);
    }

    EditAttribActivityFinishDialogClickListener(EditAttribActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog1, int which) {
        try {
            // which is boxed because join point arguments are held as objects.
            JoinPoint point = Factory.makeJP(staticPart, this, this, dialog1, Conversions.intObject(which));
            try {
                // The button index is ignored; every button leads to the same clear.
                EditAttribActivity.clearAlertDialog(this.activity);
            } finally {
                // Runs in finally so the click is reported even if clearing throws.
                DialogOnClickAspectj.aspectOf().onClickAOP(point);
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // Erased cast: no runtime check, so the caught throwable escapes unchanged.
        throw (T) thrown;
    }
}
