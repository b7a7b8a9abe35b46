/*
 * Receives the result of a feed-detail request and switches to the activity's mainHandler before
 * touching activity state. Code 1 with a FeedBO stores the feed, clears its likes and comments,
 * and binds it to the screen. Codes 2 and 4 show a connection-failure toast, and any other code is
 * ignored.
 */
package com.cmcm.dynamic.view.activity;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.live.royal.R;

final class DynamicDetailActivityFeedDetailCallback implements AsyncActionCallback {
    final DynamicDetailActivity activity;

    DynamicDetailActivityFeedDetailCallback(DynamicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(final int resultCode, final Object result) {
        activity.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                switch (resultCode) {
                    case 1:
                        if (result != null && (result instanceof FeedBO)) {
                            activity.feed = (FeedBO) result;
                            if (activity.feed != null) {
                                // These fields are cleared on the same object that bindLoadedFeed
                                // receives, so binding sees likes and comments as null.
                                activity.feed.likes = null;
                                activity.feed.comments = null;
                            }
                            // The feed is stored even when the activity is finishing, but it is
                            // only bound while the activity is alive.
                            if (!activity.isFinishing()) {
                                DynamicDetailActivity.bindLoadedFeed(activity, (FeedBO) result);
                                return;
                            }
                            return;
                        }
                        return;
                    case 2:
                        DynamicDetailActivity.showToast(R.string.connect_failure);
                        return;
                    case 4:
                        DynamicDetailActivity.showToast(R.string.connect_failure);
                        return;
                    default:
                        return;
                }
            }
        });
    }
}
