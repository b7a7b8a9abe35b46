package com.cmcm.dynamic.view.fragment;

import com.cm.common.util.ToastUtils;
import com.cmcm.BloodEyeApplication;
import com.cmcm.dynamic.presenter.bo.LikeBO;
import com.cmcm.dynamic.presenter.util.DynamicUtil;
import com.cmcm.dynamic.view.activity.DynamicDetailActivity;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.cmvideo.chat.activity.ChatFraShortVideo;
import com.live.royal.R;

import java.util.ArrayList;

/**
 * Runs a like or unlike result on the handler's thread. Result codes 2 and 4 are treated as
 * failure and roll the optimistic UI back, 1 applies success, and any other code does nothing.
 */
final class ShortVideoCommentFragment$2$1 implements Runnable {

    final ShortVideoCommentFragmentClosure2 callback;
    int result;
    Object data;

    ShortVideoCommentFragment$2$1(ShortVideoCommentFragmentClosure2 callback, int n, Object object) {
        this.callback = callback;
        result = n;
        data = object;
    }

    @Override
    public final void run() {
        // Failure codes are tested first, so only result 1 reaches the success branch; other
        // non-failure codes fall through silently.
        if (result != 2 && result != 4) {
            if (result == 1) {
                DynamicUtil.reportMomentsClick(callback.fragment.feed.feedId, 4);
                if (callback.fragment.activity instanceof DynamicDetailActivity) {
                    ((DynamicDetailActivity) callback.fragment.activity).pinnedTabs.setLikeNum(callback.fragment.feed.expireTime);
                }
                if (callback.fragment.parentFragment != null) {
                    // The cast assumes any non-null parent fragment is a ChatFraShortVideo, unlike
                    // the failure branch, which checks instanceof first.
                    ChatFraShortVideo fra = (ChatFraShortVideo) callback.fragment.parentFragment;
                    fra.feedData = callback.fragment.feed;
                    ((ChatFraShortVideo) callback.fragment.parentFragment).onShareStateChange((int) callback.fragment.feed.expireTime);
                } else {
                    // Without a parent fragment, the local like list is kept in step by building
                    // an entry for the current account.
                    LikeBO bo = new LikeBO();
                    bo.uid = callback.fragment.accountInfo.userId;
                    bo.face = callback.fragment.accountInfo.face;
                    bo.nickname = callback.fragment.accountInfo.nickname;
                    bo.level = (int) callback.fragment.accountInfo.createTime;
                    bo.uid = callback.fragment.accountInfo.userId;
                    bo.sex = callback.fragment.accountInfo.sex;
                    // A null list is replaced first so that the add below cannot throw.
                    if (callback.fragment.feed.likes == null) {
                        callback.fragment.feed.likes = new ArrayList<>();
                    }
                    // isLike true means this request removed the like, so the current user's entry
                    // is dropped.
                    if (callback.isLike) {
                        callback.fragment.feed.likes = ShortVideoCommentFragment.removeLike(callback.fragment.feed.likes, bo);
                    } else {
                        // Any existing entry is removed before adding, so a repeated like leaves
                        // exactly one entry for this user.
                        if (ShortVideoCommentFragment.containsLike(callback.fragment.feed.likes, bo)) {
                            callback.fragment.feed.likes = ShortVideoCommentFragment.removeLike(callback.fragment.feed.likes, bo);
                        }
                        callback.fragment.feed.likes.add(bo);
                    }

                }
                // Posted after every successful result, whichever branch updated the feed.
                callback.fragment.postFeedEvent();
            }
        } else {
            // The request failed: restore the like state shown before it
            if (callback.isLike) {
                (callback.fragment.bottomLayout.praiseButton).setBackgroundResource(R.drawable.feed_liked_personal_icon);
                if (callback.fragment.parentFragment != null && callback.fragment.parentFragment instanceof ChatFraShortVideo) {
                    ((ChatFraShortVideo) callback.fragment.parentFragment).likeButton.setBackgroundResource(R.drawable.feed_liked_personal_icon);
                }
                // The like that was undone optimistically is put back, so the count goes up again.
                callback.fragment.feed.expireTime++;
            } else {
                // The count is clamped at zero, for example 0 stays 0 rather than becoming -1.
                callback.fragment.feed.expireTime = ((callback.fragment.feed.expireTime - 1L >= 0L) ? callback.fragment.feed.expireTime - 1L : 0L);
                if (callback.fragment.activity instanceof DynamicDetailActivity) {
                    (callback.fragment.bottomLayout.praiseButton).setBackgroundResource(R.drawable.feed_like_personal_icon);
                } else {
                    (callback.fragment.bottomLayout.praiseButton).setBackgroundResource(R.drawable.feed_like_follow_icon);
                    if (callback.fragment.parentFragment != null && callback.fragment.parentFragment instanceof ChatFraShortVideo) {
                        ((ChatFraShortVideo) callback.fragment.parentFragment).likeButton.setBackgroundResource(R.drawable.feed_like_follow_icon);
                    }
                }
            }
            // The liked flag takes back the value held before the request.
            callback.fragment.feed.liked = callback.isLike;
            ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.connect_failure, 1);
            LogHelper.d("ShortVideoCommentFra", "addOrCancelLike isLike = " + callback.isLike + ", result = " + result + ", objParam = " + data);
        }
    }
}
