package com.cmcm.user.topic.activity;

import com.cm.common.common.AsyncActionCallback;

/**
 * The callback may arrive off the main thread, so its handling is posted to the main handler.
 */
final class TopicDetailActivity$3 implements AsyncActionCallback {

    final TopicDetailActivity activity;
    final int subscribe;

    TopicDetailActivity$3(TopicDetailActivity activity, int subscribe) {
        this.activity = activity;
        this.subscribe = subscribe;
    }

    @Override
    public final void onResult(int status, Object obj) {
        this.activity.mainHandler.post(new TopicDetailActivity$3$1(this,
                status));
    }
}
