/*
 * Manages likes for one feed. addLike sends a like request for the feed, and loadLikes fetches
 * pages of likers into config.likes. Both send through HttpManager. loadLikes posts its result to
 * the main thread and uses the loading flag to prevent overlapping loads, while addLike forwards
 * on the delivering thread.
 */
package com.cmcm.dynamic.presenter;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.run.MainThreadHandler;
import com.cmcm.dynamic.model.LikeMessage;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.dynamic.presenter.bo.LikeConfig;

public class LikePresenter {
    public FeedBO feed = null;
    public LikeConfig config = null;

    public LikePresenter(FeedBO feedBO){
        feed = feedBO;
        config = new LikeConfig();
    }

    public final void addLike(final boolean abandon, final AsyncActionCallback callback){
        // abandon true sends action 2 and false sends 1. Success carries null data, and feed.liked
        // is not updated here.
        LikeMessage.AddLikeMessage message = new LikeMessage.AddLikeMessage(feed.feedId, feed.replayVid, feed.type, abandon ? 2 : 1, new AsyncActionCallback() {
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
        });
        HttpManager.getInstance();
        HttpManager.send(message);
    }

    /**
     * Set before sending and cleared in the posted result, so a call made while a load is pending
     * returns at once without calling its callback.
     */
    private boolean loading = false;

    /**
     * Page number for the next load; it advances only after a non-empty batch.
     */
    private int page = 1;

    public final void loadLikes(final AsyncActionCallback callback){
        if (loading) {
            return;
        }
        loading = true;

        LikeMessage.LikeListMsg message = new LikeMessage.LikeListMsg(page, feed.feedId, feed.replayVid,
                config.likes.size() == 0 ? 0 : config.likes.get(0).time, feed.type, new AsyncActionCallback() {
            @Override
            public void onResult(final int code, final Object data) {
                MainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;

                        if (code == 1) {
                            if (null != data && data instanceof LikeConfig) {
                                LikeConfig loadConfig = (LikeConfig) data;
                                config.timestamp = loadConfig.timestamp;
                                config.likes.addAll(0, loadConfig.likes);

                                // An empty batch reports code 4 with the data and leaves page
                                // unchanged. For example, page 1 returning 10 likes moves to page
                                // 2, and a later empty reply keeps page 2.
                                if (loadConfig.likes.size() > 0) {
                                    page += 1;
                                } else {
                                    callback.onResult(4, data);
                                    return;
                                }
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
}
