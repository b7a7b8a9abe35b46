/*
 * Receives the result of the channel banner request sent by SubSocialFragment.loadSocialData and
 * applies it on the fragment's mainHandler thread. It clears bannerLoading so that a later refresh
 * can request the banner again. It then stores or removes the banner card under "71" in
 * HomePageDataMgr and redraws the fragment's adapter.
 */
package com.cmcm.user.social.fragment;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.widget.banner.RecyclerViewBanner;
import com.torrovex.tasksystem.banner.BannerData;

final class SubSocialBannerCallback implements AsyncActionCallback {

    final SubSocialFragment fragment;

    SubSocialBannerCallback(SubSocialFragment subSocialFragment) {
        this.fragment = subSocialFragment;
    }

    @Override
    public void onResult(final int code, final Object result) {

        fragment.mainHandler.post(new Runnable() {
            @Override
            public void run() {

                // When the activity is gone it returns before anything else, so bannerLoading
                // stays set.
                if (!fragment.isActivityAlive()) {
                    return;
                }

                fragment.bannerLoading = false;

                // Only code 1 with a BannerData result changes the card. Any other result leaves
                // the card and the adapter untouched, although the loading flag has already been
                // cleared.
                if (code == 1) {
                    if (result != null && result instanceof BannerData) {
                        BannerData data = (BannerData) result;
                        // A null or empty item list removes the stored card, so banners from an
                        // earlier request are not kept.
                        if (data.data != null && !data.data.isEmpty()) {
                            RecyclerViewBanner.reportBannerEvent(
                                    11,
                                    1,
                                    "");
                            HomePageDataMgr.getInstance().setBannerCard("71", data);
                        } else {
                            HomePageDataMgr.getInstance().removeBannerCard("71");
                        }
                        fragment.adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }
}
