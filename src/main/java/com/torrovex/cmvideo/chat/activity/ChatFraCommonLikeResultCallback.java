package com.torrovex.cmvideo.chat.activity;

import android.widget.Toast;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cm.util.PostALGDataUtil;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.dynamic.presenter.util.DynamicUtil;
import com.cmcm.dynamic.view.fragment.CommentLikeFragment;
import com.cmcm.livesdk.R;
import com.ralviria.recordlib.service.util.LogHelper;

import de.greenrobot.event.EventBus;

final class ChatFraCommonLikeResultCallback implements AsyncActionCallback {

    final ChatFraCommon common;

    final boolean isLike;

    /**
     * Result 1 is success; any other result rolls back the optimistic like change made before the
     * request.
     */
    @Override
    public final void onResult(final int result, final Object objParam) {
        // Posted to the main thread because views and the shared feed are touched.
        common.mainHandler.post(new Runnable() {

            @Override
            public final void run() {
                if(result == 1) {
                    DynamicUtil.reportMomentsClick(common.feedData.feedId, 4);
                    if(common.commentLikeFragment != null && (common.commentLikeFragment instanceof CommentLikeFragment)) {
                        CommentLikeFragment commentlikefragment = (CommentLikeFragment)common.commentLikeFragment;
                        FeedBO feedbo = common.feedData;
                        commentlikefragment.feed = feedbo;
                        if(commentlikefragment.tabLayout != null)
                            commentlikefragment.tabLayout.setLikeNum(commentlikefragment.feed.expireTime);
                        if(commentlikefragment.isActivityAlive() && commentlikefragment.likeFragment.isAdded())
                            commentlikefragment.likeFragment.updateSelfLike(commentlikefragment.feed.liked);
                    }
                    EventBus eventbus = EventBus.getDefault();
                    FeedBO feedbo1 = common.feedData;
                    // Broadcasts the updated feed so other screens refresh.
                    eventbus.post(feedbo1);
                    if(common.videoInfo != null)
                        if(isLike)
                            (new PostALGDataUtil()).postLike(common.videoInfo.vid, 0, true);
                        else
                            (new PostALGDataUtil()).postLike(common.videoInfo.vid, 1, true);
                } else {
                    // Restores the liked state shown before the failed request.
                    common.setLikedState(isLike);
                    FeedBO feedbo2 = common.feedData;
                    long l;
                    // Undo of the optimistic change: a failed unlike adds one back, a failed like
                    // removes one, never going below 0, for example 0 stays 0 and 5 becomes 4.
                    if(isLike)
                        l = 1L + common.feedData.expireTime;
                    else
                    if(common.feedData.expireTime - 1L >= 0L)
                        l = common.feedData.expireTime - 1L;
                    else
                        l = 0L;
                    feedbo2.expireTime = l;
                    common.onShareStateChange((int)common.feedData.expireTime);
                    // Liked is set to the opposite of the request, matching the count rollback.
                    common.feedData.liked = !isLike;
                    ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.connect_failure, Toast.LENGTH_SHORT);
                    StringBuilder stringbuilder = new StringBuilder("addOrCancelLike isLike = ");
                    stringbuilder.append(isLike);
                    stringbuilder.append(", result = ");
                    stringbuilder.append(result);
                    stringbuilder.append(", objParam = ");
                    stringbuilder.append(objParam);
                    LogHelper.d("ChatFraCommon", stringbuilder.toString());
                }
            }

        }
        );
    }

    ChatFraCommonLikeResultCallback(ChatFraCommon common, boolean boolvalue) {
        this.common = common;
        this.isLike = boolvalue;
    }
}
