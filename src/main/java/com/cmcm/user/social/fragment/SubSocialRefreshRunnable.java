/*
 * Posted by SubSocialFragment.loadData, it shows the refresh spinner and then starts the same load
 * as a pull-to-refresh.
 */
package com.cmcm.user.social.fragment;

final class SubSocialRefreshRunnable implements Runnable {

    final SubSocialFragment fragment;

    SubSocialRefreshRunnable(SubSocialFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.refreshLayout.setRefreshing(true);
        SubSocialFragment.loadSocialData(fragment);
    }
}
