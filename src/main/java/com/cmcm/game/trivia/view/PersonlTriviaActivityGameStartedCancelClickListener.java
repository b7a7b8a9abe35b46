package com.cmcm.game.trivia.view;

import android.content.DialogInterface;

import com.sensorsdata.analytics.android.runtime.DialogOnClickAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * Dialog button listener that only calls clearAlertDialog on the activity. It is the same call
 * PersonlTriviaActivityWatchGameClickListener makes before playback and
 * PersonlTriviaActivityGameStartedDismissListener makes on dismiss.
 */
class PersonlTriviaActivityGameStartedCancelClickListener implements DialogInterface.OnClickListener {
    private static final JoinPoint.StaticPart clickStaticPart;
    final PersonlTriviaActivity activity;

    static {
        Factory factory = new Factory("PersonlTriviaActivity.java", PersonlTriviaActivityGameStartedCancelClickListener.class);
        clickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.game.trivia.view.PersonlTriviaActivity$6",
                        "android.content.DialogInterface:int", "dialog:which", "", "void"), 685);
    }

    PersonlTriviaActivityGameStartedCancelClickListener(PersonlTriviaActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // The button id is boxed for the join point argument array.
            JoinPoint joinPoint = Factory.makeJP(clickStaticPart, this, this, dialog, Conversions.intObject(which));
            try {
                PersonlTriviaActivity.clearAlertDialog(this.activity);
            } finally {
                // Logs the click in every case, even if the call throws.
                DialogOnClickAspectj.aspectOf().onClickAOP(joinPoint);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
