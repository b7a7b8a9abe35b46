package com.cmcm.search.fragment;

import android.widget.ListView;

import com.cm.common.util.NetworkUtil;
import com.cm.common.util.ToastUtils;
import com.cmcm.BloodEyeApplication;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.live.royal.R;

/**
 * Pull handler: pull-down only ends the refresh, pull-up loads the next page when more results
 * exist.
 */
final class SearchFragmentClosure14 implements PullToRefreshBase.OnRefreshListener2<ListView> {
    final SearchFragment fragment;

    SearchFragmentClosure14(SearchFragment searchFragment) {
        this.fragment = searchFragment;
    }

    @Override
    public final void a(PullToRefreshBase<ListView> refreshView) {
        // The refresh is ended after 200 ms to let the indicator show.
        this.fragment.messageHandler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                SearchFragmentClosure14.this.fragment.resultList.i();
            }
        }, 200L);
    }

    @Override
    public final void b(PullToRefreshBase<ListView> refreshView) {
        if (this.fragment.hasMoreResults) {
            SearchFragment.access$8300(this.fragment, false);
            SearchFragment.access$8400(this.fragment, false);
            // Marks the next reply as a load-more so the handler appends instead of replacing.
            this.fragment.loadMode = 2;
            if (NetworkUtil.isNetworkAvailable(BloodEyeApplication.getInstance())) {
                SearchFragment searchFragment = this.fragment;
                searchFragment.search(searchFragment.encodedKeyword);
                return;
            }
            // Offline, the toast and end of refresh are delayed so the pull animation can settle.
            this.fragment.messageHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    ToastUtils.showResId(SearchFragmentClosure14.this.fragment.activity, R.string.tips_network_error, 0);
                    SearchFragmentClosure14.this.fragment.resultList.i();
                }
            }, 200L);
            return;
        }
        // No more pages: the refresh is just ended.
        this.fragment.messageHandler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                SearchFragmentClosure14.this.fragment.resultList.i();
            }
        }, 200L);
    }
}
