package com.cmcm.game.trivia.view;

import android.content.DialogInterface;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Dismiss listener that detaches the text watcher and then calls clearInvitationDialog.
 */
final class PersonlTriviaActivityInviteDismissListener implements DialogInterface.OnDismissListener {
    final PersonlTriviaActivity activity;
    final EditText editText;
    final TextWatcher textWatcher;

    PersonlTriviaActivityInviteDismissListener(PersonlTriviaActivity activity, EditText editText, TextWatcher textWatcher) {
        super();
        this.activity = activity;
        this.editText = editText;
        this.textWatcher = textWatcher;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Null check so dismissing still reaches clearInvitationDialog when no field was supplied.
        if (this.editText != null) {
            this.editText.removeTextChangedListener(this.textWatcher);
        }
        PersonlTriviaActivity.clearInvitationDialog(this.activity);
    }
}
