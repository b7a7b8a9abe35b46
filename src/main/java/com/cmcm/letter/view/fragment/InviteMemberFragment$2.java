package com.cmcm.letter.view.fragment;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Pull-to-refresh listener that only handles loading more; the other direction does nothing.
 */
final class InviteMemberFragment$2 implements PullToRefreshBase.OnRefreshListener2<ListView> {
    final InviteMemberFragment fragment;

    InviteMemberFragment$2(InviteMemberFragment inviteMemberFragment) {
        this.fragment = inviteMemberFragment;
    }

    @Override
    public final void a(PullToRefreshBase<ListView> pullToRefreshBase) {
    }

    @Override
    public final void b(PullToRefreshBase<ListView> pullToRefreshBase) {
        InviteMemberFragment inviteMemberFragment = this.fragment;
        // Advances before loading; if a load is already running, loadMembers returns and this page
        // number is skipped.
        inviteMemberFragment.page++;
        this.fragment.loadMembers();
    }
}
