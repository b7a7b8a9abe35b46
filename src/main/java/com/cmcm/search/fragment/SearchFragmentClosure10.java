package com.cmcm.search.fragment;

import android.view.MotionEvent;
import android.view.View;

/**
 * Returns false so touches still reach the list for scrolling and clicks.
 */
final class SearchFragmentClosure10 implements View.OnTouchListener {
    final SearchFragment fragment;

    SearchFragmentClosure10(SearchFragment searchFragment) {
        this.fragment = searchFragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        return false;
    }
}
