package com.cmcm.letter.view.activity;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

final class GroupFindFriendActivity$2 implements PullToRefreshBase.OnRefreshListener2<ListView> {
    final GroupFindFriendActivity activity;

    GroupFindFriendActivity$2(GroupFindFriendActivity activity) {
        this.activity = activity;
    }

    /**
     * Pulls from the start never happen because the mode is PULL_FROM_END, so nothing is done
     * here.
     */
    public final void a(PullToRefreshBase<ListView> pullToRefreshBase) {
    }

    /**
     * Loads the next page while hasMore holds; otherwise the refresh is ended on a later loop
     * pass, which keeps the indicator from sticking.
     */
    public final void b(PullToRefreshBase<ListView> refreshView) {
        if (activity.hasMore) {
            activity.onClose();
        } else {
            activity.listView.post(new GroupFindFriendActivity$2$1(this));
        }
    }
}
