package com.cmcm.search.fragment;

import com.cmcm.user.recommend.view.view.SearchChooseFriendsView;

/**
 * Hides the keyboard when the friends chooser reports that the user is leaving it.
 */
final class SearchFragmentClosure5 implements SearchChooseFriendsView.GoOutLitener {
    final SearchFragment fragment;

    SearchFragmentClosure5(SearchFragment searchFragment) {
        this.fragment = searchFragment;
    }

    @Override
    public final void onGoOut() {
        this.fragment.hideKeyboard();
    }
}
