/*
 * Wraps a caller's callback: code 1 passes the response object through, code 2 passes null, and
 * any other code is ignored. No thread switch happens before forwarding.
 */
package com.cmcm.dynamic.presenter;

import com.cm.common.common.AsyncActionCallback;

public final class FeedPresenterFeedByVidCallback implements AsyncActionCallback {
    final FeedPresenter presenter;
    final AsyncActionCallback callback;

    public FeedPresenterFeedByVidCallback(FeedPresenter presenter, AsyncActionCallback callback) {
        this.presenter = presenter;
        this.callback = callback;
    }

    @Override
    public void onResult(int code, Object object) {
        if(code == 1){
            callback.onResult(1, object);
        } else if(code == 2){
            callback.onResult(2, null);
        }
    }
}
