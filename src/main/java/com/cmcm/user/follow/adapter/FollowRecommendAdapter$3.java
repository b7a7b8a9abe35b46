package com.cmcm.user.follow.adapter;

import android.widget.ImageView;

import com.cm.common.run.MainThreadHandler;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.user.account.AnchorFriend;
import com.cmcm.user.dialog.FollowCommonManager;

/**
 * Follow-request callback for one button; all view work is posted to the main thread.
 */
final class FollowRecommendAdapter$3 implements FollowCommonManager.FollowCommonCallBack {

    final ImageView view;
    final AnchorFriend friend;
    final FollowRecommendAdapter adapter;

    FollowRecommendAdapter$3(FollowRecommendAdapter adapter, ImageView view, AnchorFriend friend) {
        this.adapter = adapter;
        this.view = view;
        this.friend = friend;
    }

    @Override
    public final void onSuccess(Object o, final boolean success) {
        // The result may arrive off the main thread, while views must be touched on it.
        MainThreadHandler.post(new Runnable() {

            @Override
            public final void run() {
                if (adapter.context instanceof BaseActivity) {
                    ((BaseActivity) adapter.context).hideLoading();
                }
                view.setClickable(true);
                // The new ship comes only from the success flag: true marks the user followed and
                // false marks not followed, whichever direction was asked for.
                if (success) {
                    friend.ship = 1;
                } else {
                    friend.ship = 0;
                }
                // Rebinding refreshes the icon and attaches a fresh click listener for the new
                // state.
                adapter.bindFollowButton(view, friend);
            }
        });
    }

    @Override
    public final void onError() {
        // On error ship is left unchanged, so the icon keeps its old state and only the loading
        // and the click lock are cleared.
        MainThreadHandler.post(new Runnable() {

            @Override
            public final void run() {
                if (adapter.context instanceof BaseActivity) {
                    ((BaseActivity) adapter.context).hideLoading();
                }
                view.setClickable(true);
            }
        });
    }
}
