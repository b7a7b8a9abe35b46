package com.cmcm.game.trivia.view;

import android.content.DialogInterface;

/**
 * Dismiss listener that calls access$5500 however the dialog is closed.
 */
final class PersonlTriviaActivityClosure16 implements DialogInterface.OnDismissListener {
    final PersonlTriviaActivity activity;

    PersonlTriviaActivityClosure16(PersonlTriviaActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        PersonlTriviaActivity.access$5500(this.activity);
    }
}
