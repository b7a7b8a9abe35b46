/*
 * Callback for an asynchronous banner request. On any result it first calls
 * RechargeFragment.access$6000, then hops to the main thread. There, if the activity is still
 * alive, the result code is 1 and the result is a BannerData with a non-empty data list, it posts
 * a banner update to the fragment's view.
 */
package com.cmcm.cmlive.activity.fragment;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.run.MainThreadHandler;
import com.torrovex.tasksystem.banner.BannerData;

final class RechargeFragmentClosure21 implements AsyncActionCallback {
    final RechargeFragment fragment;

    RechargeFragmentClosure21(RechargeFragment rechargeFragment) {
        this.fragment = rechargeFragment;
    }

    @Override
    public final void onResult(final int i, final Object result) {
        // This runs on whichever thread delivers the result, before any check, so it happens for
        // failed or empty results too.
        RechargeFragment.access$6000(this.fragment);
        MainThreadHandler.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                // The check runs on the main thread because the activity may have closed while the
                // request was in flight.
                if (fragment.isActivityAlive()) {
                    // Any other outcome is dropped silently; for example, code 0 or a null result
                    // never shows a banner.
                    if (1 == i && result != null && (result instanceof BannerData)) {
                        final BannerData bannerData = (BannerData) result;
                        // Both a null list and an empty list skip the update.
                        if (!(bannerData.data == null || bannerData.data.isEmpty())) {
                            // Posting to the fragment's view defers the update until that view's
                            // queue runs; the banner itself is made in the posted run.
                            fragment.getView().post(new Runnable() {
                                @Override
                                public final void run() {
                                    RechargeFragment.access$8300(fragment, bannerData);
                                }
                            });
                        }
                    }
                }
            }
        });
    }
}
