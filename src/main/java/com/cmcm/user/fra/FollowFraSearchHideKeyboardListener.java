/*
 * When the search adapter asks to hide the keyboard, moves FollowFra to KEYBOARD_CLOSE through the
 * same static state switch the result-list scroll listener uses.
 */
package com.cmcm.user.fra;

import com.cmcm.search.adapter.SearchAdapter;

final class FollowFraSearchHideKeyboardListener implements SearchAdapter.OnHideKeyboard {
    final FollowFra followFra;

    FollowFraSearchHideKeyboardListener(FollowFra followFra) {
        this.followFra = followFra;
    }

    @Override
    public final void hide() {
        FollowFra.applyViewState(this.followFra, FollowFra.ViewState.KEYBOARD_CLOSE);
    }
}
