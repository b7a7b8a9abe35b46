package com.cmcm.search.fragment;

import com.cm.kinfoc.BaseTracerImpl;
import com.handmark.pulltorefresh.library.OnListViewScrollListener;

final class SearchFragmentClosure13 implements OnListViewScrollListener {
    final SearchFragment fragment;

    SearchFragmentClosure13(SearchFragment searchFragment) {
        this.fragment = searchFragment;
    }

    @Override
    public final void a(int offset) {
        Math.abs(offset);
    }

    @Override
    public final void a() {
        // Scrolling the results reports the current encoded keyword.
        new BaseTracerImpl("kewl_search_roll").put("keyword", this.fragment.encodedKeyword).report();
    }
}
