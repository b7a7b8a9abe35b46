/*
 * Process-wide singleton that sends feed requests through HttpManager: single feed info, a page of
 * the follow feed for the signed-in account, a page of a user's profile feed, and deletion of an
 * upload. Results reach the caller on whatever thread the message delivers them, with no
 * main-thread post. Code 1 keeps the response object, and the other forwarded codes carry null.
 */
package com.cmcm.dynamic.presenter;

import android.support.annotation.NonNull;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.dynamic.model.FeedMessage;
import com.cmcm.dynamic.model.InsDelUploadMessage;
import com.cmcm.user.account.AccountManager;

public class FeedPresenter {

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and JVM class
     * initialization makes that creation happen once across threads.
     */
    static final class InstanceHolder {
        private static final FeedPresenter INSTANCE = new FeedPresenter();
    }

    private FeedPresenter() {

    }

    public static FeedPresenter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public final void loadFeedInfo(String feedId, String lang, String sid, String type, final AsyncActionCallback callback){
        FeedMessage.FeedInfoMsg message = new FeedMessage.FeedInfoMsg(feedId, lang, sid, type, new AsyncActionCallback() {
            @Override
            public void onResult(int code, Object object) {
                // Codes 1, 2 and 4 are forwarded; any other code produces no callback.
                if(code == 1){
                    callback.onResult(1, object);
                } else if(code == 2){
                    callback.onResult(2, null);
                } else if(code == 4){
                    callback.onResult(4, null);
                }
            }
        });
        HttpManager.getInstance();
        HttpManager.send(message);
    }

    public final void loadFollowFeed(int page, String pop_seq_tag,@NonNull final AsyncActionCallback callback){
        FeedMessage.FollowFeedMsg message = new FeedMessage.FollowFeedMsg(AccountManager.getInstance().getUserId(), page, new AsyncActionCallback() {
            @Override
            public void onResult(int code, Object object) {
                // Only codes 1 and 2 reach the caller here, so a code 4 result is dropped.
                if(code == 1){
                    callback.onResult(1, object);
                } else if(code == 2){
                    callback.onResult(2, null);
                }
            }
        });
        // The session tag is set before send so that it travels with this request.
        message.setSessionTag(pop_seq_tag);
        HttpManager.getInstance();
        HttpManager.send(message);
    }

    public final void loadProfileFeed(String suid, int page, final AsyncActionCallback callback) {
        FeedMessage.ProfileFeedMsg message = new FeedMessage.ProfileFeedMsg(suid, page, new AsyncActionCallback() {
            @Override
            public void onResult(int code, Object object) {
                // As with the follow feed, only codes 1 and 2 are forwarded, and code 2 carries
                // null.
                if(code == 1){
                    callback.onResult(1, object);
                } else if(code == 2){
                    callback.onResult(2, null);
                }
            }
        });
        HttpManager.getInstance();
        HttpManager.send(message);
    }

    /**
     * Fire-and-forget: there is no callback, so the outcome is not reported. The user id is read
     * at call time.
     */
    public static void deleteInsUpload(String feedid) {
        InsDelUploadMessage message =new InsDelUploadMessage(feedid, AccountManager.getInstance().getUserId());
        HttpManager.getInstance();
        HttpManager.send(message);
    }
}
