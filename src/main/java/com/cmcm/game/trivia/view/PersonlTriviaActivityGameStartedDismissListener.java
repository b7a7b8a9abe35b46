package com.cmcm.game.trivia.view;

import android.content.DialogInterface;

/**
 * Dismiss listener that calls clearAlertDialog however the dialog is closed.
 */
final class PersonlTriviaActivityGameStartedDismissListener implements DialogInterface.OnDismissListener {
    final PersonlTriviaActivity activity;

    PersonlTriviaActivityGameStartedDismissListener(PersonlTriviaActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        PersonlTriviaActivity.clearAlertDialog(this.activity);
    }
}
