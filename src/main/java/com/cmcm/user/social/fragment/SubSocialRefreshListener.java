/*
 * On a pull-to-refresh gesture, starts the same list and banner load as
 * SubSocialFragment.loadSocialData.
 */
package com.cmcm.user.social.fragment;

import android.support.v4.widget.SwipeRefreshLayout;

final class SubSocialRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    final SubSocialFragment fragment;

    SubSocialRefreshListener(SubSocialFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        SubSocialFragment.loadSocialData(fragment);
    }
}
