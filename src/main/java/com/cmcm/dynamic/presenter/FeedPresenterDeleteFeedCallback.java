/*
 * Wraps a caller's callback and forwards codes 1 and 2, both with null data, so any response
 * object is dropped; other codes produce no call. It runs on the delivering thread, with no
 * main-thread post.
 */
package com.cmcm.dynamic.presenter;

import com.cm.common.common.AsyncActionCallback;

public final class FeedPresenterDeleteFeedCallback implements AsyncActionCallback {
    final FeedPresenter presenter;
    final AsyncActionCallback callback;

    public FeedPresenterDeleteFeedCallback(FeedPresenter presenter, AsyncActionCallback callback) {
        this.presenter = presenter;
        this.callback = callback;
    }

    @Override
    public void onResult(int code, Object object) {
        if(code == 1){
            callback.onResult(1, null);
        } else if(code == 2){
            callback.onResult(2, null);
        }
    }
}
