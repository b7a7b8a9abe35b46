package com.cmcm.user;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.user.message.QueryFollowHasUnReadMessage;

final class HomePageFra$6 implements AsyncActionCallback {
    final HomePageFra homePage;
    HomePageFra$6(HomePageFra homePage) {
        this.homePage = homePage;
    }

    @Override
    public final void onResult(final int type, final Object result) {
        homePage.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                if (!homePage.isActivityAlive()) {
                    return;
                }
                // Only a successful result with at least one unread item shows the red point; it
                // is never hidden here.
                if (1 == type && result != null && result instanceof QueryFollowHasUnReadMessage.Result) {
                    QueryFollowHasUnReadMessage.Result r = (QueryFollowHasUnReadMessage.Result) result;
                    if (r.unreadNum > 0) {
                        homePage.updateFollowRedPoint(true);
                    }
                }
            }
        });
    }
}
