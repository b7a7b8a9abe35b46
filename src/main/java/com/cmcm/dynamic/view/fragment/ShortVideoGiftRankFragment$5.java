package com.cmcm.dynamic.view.fragment;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Pull-up loads the next page while hasMore is true.
 */
final class ShortVideoGiftRankFragment$5 implements PullToRefreshBase.OnRefreshListener2<ListView> {

    final ShortVideoGiftRankFragment fragment;

    ShortVideoGiftRankFragment$5(ShortVideoGiftRankFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
    }

    @Override
    public final void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        if (fragment.hasMore) {
            // page is incremented before the request, which reads it.
            fragment.page++;
            fragment.loadRankList();
            return;
        }
        // With no more pages, the refresh is completed on a later pass, because ending it inside
        // the callback may not take.
        fragment.rankList.post(new Runnable() {
            @Override
            public final void run() {
                ShortVideoGiftRankFragment$5.this.fragment.rankList.i();
            }
        });
    }
}
