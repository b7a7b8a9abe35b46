package com.cmcm.search.fragment;

import android.text.TextUtils;
import android.view.View;

import com.cmcm.util.LogUtils;

/**
 * Switches between the friends view, the result list and the data fragment as the search input
 * gains or loses focus.
 */
final class SearchFragmentClosure8 implements View.OnFocusChangeListener {
    final SearchFragment fragment;

    SearchFragmentClosure8(SearchFragment searchFragment) {
        this.fragment = searchFragment;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        LogUtils.log();
        // searchActive always follows focus, and is set before any view changes.
        this.fragment.searchActive = z;
        if (z) {
            SearchFragment.access$8200(this.fragment);
            this.fragment.cancelButton.setVisibility(0);
            this.fragment.backButton.setVisibility(8);
            // With focus, empty input shows the friends view and non-empty input shows results;
            // cancel replaces back either way.
            if (TextUtils.isEmpty(this.fragment.searchInput.getText().toString())) {
                this.fragment.friendsView.setVisibility(0);
                this.fragment.resultList.setVisibility(8);
                return;
            }
            this.fragment.friendsView.setVisibility(8);
            this.fragment.resultList.setVisibility(0);
            return;
        }
        // Without focus, typed text keeps the result list and cancel visible; empty input brings
        // back the data fragment and the back button.
        this.fragment.friendsView.setVisibility(8);
        if (this.fragment.searchInput.getText().length() != 0) {
            SearchFragment.access$8200(this.fragment);
            this.fragment.resultList.setVisibility(0);
            this.fragment.cancelButton.setVisibility(0);
            this.fragment.backButton.setVisibility(8);
            return;
        }
        this.fragment.resultList.setVisibility(8);
        this.fragment.showDataFragment();
        this.fragment.cancelButton.setVisibility(8);
        this.fragment.backButton.setVisibility(0);
    }
}
