package com.cmcm.game.trivia.view;

import android.view.View;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Click listener on the activity's view that closes the invitation dialog. The AspectJ join point
 * wraps each click so the analytics aspect logs it.
 */
class PersonlTriviaActivityInviteCloseClickListener implements View.OnClickListener {
    private static final JoinPoint.StaticPart clickStaticPart;
    final PersonlTriviaActivity activity;

    static {
        Factory factory = new Factory("PersonlTriviaActivity.java", PersonlTriviaActivityInviteCloseClickListener.class);
        clickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.game.trivia.view.PersonlTriviaActivity$11",
                        "android.view.View", "v", "", "void"), 946);
    }

    PersonlTriviaActivityInviteCloseClickListener(PersonlTriviaActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            // The join point is built before the body runs so the finally block can report the
            // click even if the body throws.
            JoinPoint joinPoint = Factory.makeJP(clickStaticPart, this, this, view);
            try {
                // Does nothing but log when no invitation dialog is showing.
                if (this.activity.invitationDialog != null) {
                    this.activity.invitationDialog.dismiss();
                    PersonlTriviaActivity.clearInvitationDialog(this.activity);
                }
            } finally {
                // Runs on every click, on success or failure, so every click is logged once.
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
            }
        } catch (Throwable throwable) {
            // Rethrows unchanged, so a checked throwable gets past onClick's empty throws clause.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
