/*
 * Adapter that, like the load path in CommentPresenter, posts the outcome to the main thread and,
 * on code 1, prepends a loaded CommentConfig's comments to presenter.config.comments before
 * forwarding. Unlike loadComments, it does not copy the loaded timestamp. It passes null data for
 * code 2 and ignores every other code.
 */
package com.cmcm.dynamic.presenter;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.run.MainThreadHandler;
import com.cmcm.dynamic.presenter.bo.CommentConfig;

public final class CommentPresenterHotCommentsCallback implements AsyncActionCallback {
    final CommentPresenter presenter;
    final AsyncActionCallback callback;

    public CommentPresenterHotCommentsCallback(CommentPresenter presenter, AsyncActionCallback callback) {
        this.presenter = presenter;
        this.callback = callback;
    }

    @Override
    public void onResult(final int code, final Object data) {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (code == 1) {
                    if (null != data && data instanceof CommentConfig) {
                        CommentConfig loadConfig = (CommentConfig)data;
                        presenter.config.comments.addAll(0, loadConfig.comments);
                    }
                    callback.onResult(1, data);
                } else if (code == 2) {
                    callback.onResult(2, null);
                }
            }
        });
    }
}
