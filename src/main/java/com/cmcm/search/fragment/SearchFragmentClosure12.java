package com.cmcm.search.fragment;

import com.cmcm.search.adapter.SearchAdapter;

/**
 * Lets the adapter close the keyboard through the fragment.
 */
final class SearchFragmentClosure12 implements SearchAdapter.OnHideKeyboard {
    final SearchFragment fragment;

    SearchFragmentClosure12(SearchFragment searchFragment) {
        this.fragment = searchFragment;
    }

    @Override
    public final void hide() {
        this.fragment.hideKeyboard();
    }
}
