/*
 * Relays a result to the wrapped callback for codes 1, 2 and 4 only, always replacing the data
 * with null. Other codes are ignored, and the call happens on the thread that delivered the
 * result.
 */
package com.cmcm.dynamic.presenter;

import com.cm.common.common.AsyncActionCallback;

public final class LikePresenterFeedLikeCallback implements AsyncActionCallback {
    final LikePresenter presenter;
    final AsyncActionCallback callback;

    public LikePresenterFeedLikeCallback(LikePresenter presenter, AsyncActionCallback callback) {
        this.presenter = presenter;
        this.callback = callback;
    }

    @Override
    public void onResult(int code, Object object) {
        if(code == 1){
            callback.onResult(1,null);
        } else if(code == 2){
            callback.onResult(2,null);
        } else if(code == 4){
            callback.onResult(4,null);
        }
    }
}
