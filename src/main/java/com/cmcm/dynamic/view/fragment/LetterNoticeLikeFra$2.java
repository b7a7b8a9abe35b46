package com.cmcm.dynamic.view.fragment;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

// Only the pull from the end loads the next page
final class LetterNoticeLikeFra$2 implements PullToRefreshBase.OnRefreshListener2<ListView> {
    final LetterNoticeLikeFra fragment;

    LetterNoticeLikeFra$2(LetterNoticeLikeFra letterNoticeLikeFra) {
        this.fragment = letterNoticeLikeFra;
    }

    /**
     * Pull-from-start is disabled by the mode, so this stays empty.
     */
    @Override
    public final void a(PullToRefreshBase<ListView> pullToRefreshBase) {
    }

    @Override
    public final void b(PullToRefreshBase<ListView> pullToRefreshBase) {
        // Requests the current page value, which already points past the last non-empty page.
        this.fragment.requestNotices();
    }
}
