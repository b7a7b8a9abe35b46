/*
 * Empties the nickname field and hides its clear button when that button is clicked. An
 * already-empty field is left alone. The analytics hook gets the join point in a finally block.
 */
package com.cmcm.user.account;

import android.text.TextUtils;
import android.view.View;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class EditAttribActivityNicknameClearClickListener implements View.OnClickListener {
    // click tracking join point
    private static final JoinPoint.StaticPart staticPart;
    final EditAttribActivity activity;

    static {
        Factory factory;
        staticPart = (factory = new Factory("EditAttribActivity.java", EditAttribActivityNicknameClearClickListener.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.user.account.EditAttribActivity$3", "android.view.View", "v", "",
                "void"), 382);
    }

    EditAttribActivityNicknameClearClickListener(EditAttribActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint point = Factory.makeJP(staticPart, this, this, v);
            try {
                // Reads the current field text; an empty field skips both steps, so the click only
                // gets reported.
                if (!TextUtils.isEmpty(this.activity.nicknameInput.getText().toString())) {
                    this.activity.nicknameInput.setText("");
                    // Hidden here directly after clearing the text.
                    this.activity.nicknameClearView.setVisibility(View.GONE);
                }
            } finally {
                // In finally, so the report happens even if clearing throws.
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // Erasure means no real cast runs, so the caught throwable is rethrown as is.
        throw (T) thrown;
    }
}
