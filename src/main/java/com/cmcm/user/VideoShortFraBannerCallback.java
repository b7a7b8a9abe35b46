package com.cmcm.user;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.widget.banner.RecyclerViewBanner;
import com.torrovex.tasksystem.banner.BannerData;

final class VideoShortFraBannerCallback implements AsyncActionCallback {
    final /* synthetic */ VideoShortFra fragment;

    VideoShortFraBannerCallback(VideoShortFra videoShortFra) {
        this.fragment = videoShortFra;
    }

    @Override
    public final void onResult(final int i, final Object obj) {
        // This runs on the callback's thread before the result is handed to the UI thread.
        VideoShortFra.markBannerUnloaded(this.fragment);
        this.fragment.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                // By the time the post runs the fragment may be gone, so nothing is touched then.
                if (!fragment.isActivityAlive()) {
                    return;
                }
                // Only result code 1 with a BannerData payload changes the banner card.
                if (i == 1) {
                    if (obj != null && obj instanceof BannerData) {
                        BannerData bannerData = (BannerData) obj;
                        // An empty or missing banner list removes the card rather than keeping
                        // stale data.
                        if (bannerData.data != null && !bannerData.data.isEmpty()) {
                            HomePageDataMgr.getInstance().setBannerCard("22", bannerData);
                        } else {
                            HomePageDataMgr.getInstance().removeBannerCard("22");
                        }
                        // All rows are refreshed because the banner card may have appeared or
                        // disappeared.
                        fragment.adapter.notifyItemRangeChanged(0, fragment.adapter.getItemCount());
                        RecyclerViewBanner.reportBannerEvent(1, 1, "");
                    }
                }
            }
        });
    }
}
