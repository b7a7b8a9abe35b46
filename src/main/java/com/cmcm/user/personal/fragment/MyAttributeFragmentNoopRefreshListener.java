/*
 * Provides a pull-to-refresh listener for the fragment's list whose two callbacks, a and b, both
 * do nothing.
 */
package com.cmcm.user.personal.fragment;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

final class MyAttributeFragmentNoopRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
    final MyAttributeFragment fragment;

    MyAttributeFragmentNoopRefreshListener(MyAttributeFragment attributeFragment) {
        this.fragment = attributeFragment;
    }

    /**
     * Neither callback starts any loading, so a pull gesture refreshes no data.
     */
    @Override
    public final void a(PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    public final void b(PullToRefreshBase<ListView> refreshView) {
    }
}
