/*
 * Dismiss listener that clears the owning activity's buyConfigDialog reference when the dialog
 * closes, so the activity stops holding a closed dialog.
 */
package com.cmcm.game.trivia.view;

import android.content.DialogInterface;

final class PersonlTriviaActivityClosure7 implements DialogInterface.OnDismissListener {
    final PersonlTriviaActivity activity;

    PersonlTriviaActivityClosure7(PersonlTriviaActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.activity.buyConfigDialog = null;
    }
}
