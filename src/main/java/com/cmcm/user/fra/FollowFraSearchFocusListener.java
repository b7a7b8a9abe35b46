package com.cmcm.user.fra;

import android.view.View;

/**
 * Maps search-field focus and whether the field holds text onto one of four view states.
 */
final class FollowFraSearchFocusListener implements View.OnFocusChangeListener {
    final FollowFra followFra;

    FollowFraSearchFocusListener(FollowFra followFra) {
        this.followFra = followFra;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus with text already typed shows the keyboard; gaining focus with an empty
        // field opens the search view.
        if (hasFocus) {
            if (!this.followFra.searchInput.getText().toString().isEmpty()) {
                FollowFra.applyViewState(this.followFra, FollowFra.ViewState.KEYBOARD_SHOW);
                return;
            } else {
                FollowFra.applyViewState(this.followFra, FollowFra.ViewState.SEARCH_OPENED);
                return;
            }
        }
        // Losing focus hides the keyboard when text remains; with an empty field it returns to the
        // plain list.
        if (!this.followFra.searchInput.getText().toString().isEmpty()) {
            FollowFra.applyViewState(this.followFra, FollowFra.ViewState.KEYBOARD_HIDE);
        } else {
            FollowFra.applyViewState(this.followFra, FollowFra.ViewState.LIST_SHOWN);
        }
    }
}
