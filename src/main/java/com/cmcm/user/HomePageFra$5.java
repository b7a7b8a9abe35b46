package com.cmcm.user;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.user.follow.manager.FollowDataManager;
import com.cmcm.user.message.QueryFollowHotMessage;

/**
 * Callback for the hot-follow query; it posts back to the handler so the view work runs on the
 * handler's thread.
 */
final class HomePageFra$5 implements AsyncActionCallback {
    final HomePageFra homePage;
    HomePageFra$5(HomePageFra homePage){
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
                if (1 == type && result != null && result instanceof QueryFollowHotMessage.Result) {
                    QueryFollowHotMessage.Result r = (QueryFollowHotMessage.Result) result;
                    // Sets loyal-user state before the red-point decision so it is updated even
                    // when the status is not 1.
                    homePage.followHot = r.loyalUser == 1;
                    // Status 1 shows the red point straight away; any other status falls back to
                    // asking for the unread count.
                    if (1 == r.status) {
                        homePage.updateFollowRedPoint(true);
                    } else {
                        FollowDataManager.queryUnreadFollow(new HomePageFra$6(homePage));
                    }
                }
            }
        });
    }
}
