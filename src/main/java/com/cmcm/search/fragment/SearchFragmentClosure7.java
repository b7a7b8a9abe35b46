package com.cmcm.search.fragment;

import com.cmcm.user.view.SearchLinearLayout;
import com.cmcm.util.LanguageUtil;

/**
 * Hides the keyboard on any scroll or touch, and passes the swipe toward the next page to the
 * activity.
 */
final class SearchFragmentClosure7 implements SearchLinearLayout.onScrollSearch {
    final SearchFragment fragment;

    SearchFragmentClosure7(SearchFragment searchFragment) {
        this.fragment = searchFragment;
    }

    @Override
    public final void onVerticalScroll() {
        this.fragment.hideKeyboard();
    }

    @Override
    public final void onTouchDown() {
        this.fragment.hideKeyboard();
    }

    @Override
    public final void onSwipeLeft() {
        // A left swipe counts only in left-to-right layouts; right-to-left layouts use a right
        // swipe instead.
        if (!LanguageUtil.isRtlLayout()) {
            this.fragment.activity.handleSwipe();
        }
    }

    @Override
    public final void onSwipeRight() {
        if (LanguageUtil.isRtlLayout()) {
            this.fragment.activity.handleSwipe();
        }
    }
}
