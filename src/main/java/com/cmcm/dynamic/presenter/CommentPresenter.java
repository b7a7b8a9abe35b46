/*
 * Manages the comments of one feed. loadComments, publishComment and deleteComment each build a
 * CommentMessage, send it with HttpManager, and re-post the result to the main thread through
 * MainThreadHandler before calling the caller's callback. Loaded comments are kept in
 * config.comments: new batches go at the front, while addComment appends at the end. All three
 * forward codes 1 and 2, only publish and delete forward code 4, and any other code never reaches
 * the caller.
 */
package com.cmcm.dynamic.presenter;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.run.MainThreadHandler;
import com.cmcm.dynamic.model.CommentMessage;
import com.cmcm.dynamic.presenter.bo.CommentBO;
import com.cmcm.dynamic.presenter.bo.CommentConfig;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.dynamic.presenter.util.DynamicUtil;

public class CommentPresenter {
    public FeedBO feed = null;
    public CommentConfig config = null;

    /**
     * Every request reads feed, so a null FeedBO fails at the first call.
     */
    public CommentPresenter(FeedBO feedBO) {
        feed = feedBO;
        config = new CommentConfig();
    }

    public final void loadComments(final AsyncActionCallback callback) {
        CommentMessage.CommentListMsg message = new CommentMessage.CommentListMsg(feed.userId, feed.feedId,
            config.comments.size() == 0 ? "0" : config.comments.get(0).userId, new AsyncActionCallback() {
                @Override
                public void onResult(final int code, final Object data) {
                    MainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (code == 1) {
                                if (null != data && data instanceof CommentConfig) {
                                    CommentConfig loadConfig = (CommentConfig)data;
                                    config.timestamp = loadConfig.timestamp;
                                    // The new batch goes before the existing entries: holding [A,
                                    // B] and loading [C, D] gives [C, D, A, B]. Data that is not a
                                    // CommentConfig skips the merge but is still passed on with
                                    // code 1.
                                    config.comments.addAll(0, loadConfig.comments);
                                }
                                callback.onResult(1, data);
                            } else if (code == 2) {
                                callback.onResult(2, null);
                            }
                        }
                    });
                }
            });
        HttpManager.getInstance();
        HttpManager.send(message);
    }

    public final void publishComment(final String replayId, final String content, final AsyncActionCallback callback){
        // Ensures the result is delivered only once
        final boolean[] callbacked = {false};
        CommentMessage.PublishCommentMsg message = new CommentMessage.PublishCommentMsg(feed, content, replayId, new AsyncActionCallback() {
            @Override
            public void onResult(final int code, final Object data) {
                MainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!callbacked[0]) {
                            if (code == 1) {
                                // A successful publish reports a click for this feed id with the
                                // value 9 before the caller is told.
                                DynamicUtil.reportMomentsClick(feed.feedId, 9);
                                callback.onResult(1, data);
                            } else if (code == 2) {
                                callback.onResult(2, null);
                            } else if (code == 4) {
                                callback.onResult(4, null);
                            }
                        }
                        // The flag is set after the first posted result whatever its code, so even
                        // an unhandled code uses up the single delivery and later results are
                        // dropped.
                        callbacked[0] = true;
                    }
                });
            }
        });
        HttpManager.getInstance();
        HttpManager.send(message);
    }

    public final void deleteComment(String commentId, final AsyncActionCallback callback){
        // Success passes null data, and config.comments is not changed here.
        CommentMessage.DeleteCommentMsg message = new CommentMessage.DeleteCommentMsg(feed.feedId, commentId,new AsyncActionCallback() {
            @Override
            public void onResult(final int code, final Object data) {
                MainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code == 1) {
                            callback.onResult(1, null);
                        } else if (code == 2) {
                            callback.onResult(2, null);
                        } else if (code == 4) {
                            callback.onResult(4, null);
                        }
                    }
                });
            }
        });
        HttpManager.getInstance();
        HttpManager.send(message);
    }

    public final void addComment(CommentBO comment) {
        // Appends to the end, unlike loads, which insert at index 0.
        config.comments.add(comment);
    }
}
