/*
 * Hides FollowFra's keyboard when the search layout reports a vertical scroll or a touch down;
 * left and right swipes are ignored.
 */
package com.cmcm.user.fra;

import com.cmcm.user.view.SearchLinearLayout;

final class FollowFraSearchScrollListener implements SearchLinearLayout.onScrollSearch {
    final FollowFra followFra;

    FollowFraSearchScrollListener(FollowFra followFra) {
        this.followFra = followFra;
    }

    @Override
    public final void onVerticalScroll() {
        // Calls hideKeyboard directly rather than applying a view state as the list scroll
        // listeners do.
        this.followFra.hideKeyboard();
    }

    @Override
    public final void onTouchDown() {
        this.followFra.hideKeyboard();
    }

    @Override
    public final void onSwipeLeft() {
    }

    @Override
    public final void onSwipeRight() {
    }
}
