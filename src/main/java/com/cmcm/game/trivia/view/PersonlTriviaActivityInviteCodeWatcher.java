package com.cmcm.game.trivia.view;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Shows nonEmptyView while the field has text and emptyView while it is empty. Exactly one of the
 * two is ever visible.
 */
final class PersonlTriviaActivityInviteCodeWatcher implements TextWatcher {
    final PersonlTriviaActivity activity;
    final EditText editText;
    final View nonEmptyView;
    final View emptyView;

    PersonlTriviaActivityInviteCodeWatcher(PersonlTriviaActivity activity, EditText editText, View nonEmptyView, View emptyView) {
        super();
        this.activity = activity;
        this.editText = editText;
        this.nonEmptyView = nonEmptyView;
        this.emptyView = emptyView;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Reads the EditText instead of the Editable argument, so it goes by the field's current
        // contents.
        if (TextUtils.isEmpty(this.editText.getText().toString())) {
            // 8 is View.GONE and 0 is View.VISIBLE.
            this.nonEmptyView.setVisibility(View.GONE);
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.nonEmptyView.setVisibility(View.VISIBLE);
            this.emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence sequence, int i, int i0, int i1) {
    }

    @Override
    public final void onTextChanged(CharSequence sequence, int i, int i0, int i1) {
    }
}
