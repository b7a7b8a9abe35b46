package com.cmcm.search.fragment;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Any editor action only hides the keyboard.
 */
final class SearchFragmentClosure9 implements TextView.OnEditorActionListener {
    final SearchFragment fragment;

    SearchFragmentClosure9(SearchFragment searchFragment) {
        this.fragment = searchFragment;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        this.fragment.hideKeyboard();
        // Returning true marks the action as handled, so the input does not run its default action
        // as well.
        return true;
    }
}
