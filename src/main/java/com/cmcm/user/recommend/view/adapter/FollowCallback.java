/*
 * Applies the outcome of one follow request, started from a row's follow button, on the main
 * thread. It updates the adapter's uid sets, the button icon and tags, the friend's ship value and
 * the adapter listener, then re-enables the button. On error it only re-enables the button, and
 * only while the activity is still alive.
 */
package com.cmcm.user.recommend.view.adapter;

import android.widget.ImageView;

import com.cm.common.run.MainThreadHandler;
import com.cmcm.live.utils.Commons;
import com.cmcm.user.account.AnchorFriend;
import com.cmcm.user.dialog.FollowCommonManager;
import com.live.royal.R;

final class FollowCallback implements FollowCommonManager.FollowCommonCallBack {
    final AnchorFriend friend;
    final AncRecommendFollowAdapter adapter;
    final ImageView followButton;
    final int position;

    FollowCallback(AncRecommendFollowAdapter adapter, AnchorFriend friend, ImageView followButton, int position) {
        this.adapter = adapter;
        this.friend = friend;
        this.followButton = followButton;
        this.position = position;
    }

    @Override
    public final void onSuccess(Object result, final boolean success) {
        // Posted to the main thread because it changes views and the adapter's sets.
        MainThreadHandler.post(new Runnable() {
            @Override
            public final void run() {
                if (success) {
                    // The set is picked from ship before ship is overwritten below, so this order
                    // matters. For example, a friend at ship 0 adds the id to followedUids and
                    // then becomes 1.
                    if (friend.ship == -1) {
                        adapter.pendingUids.add(friend.accountInfo.userId);
                    } else if (friend.ship == 0) {
                        adapter.followedUids.add(friend.accountInfo.userId);
                    } else {
                        adapter.mutualUids.add(friend.accountInfo.userId);
                    }
                    // Identity check: if the recycled button is now bound to another friend, its
                    // icon is left alone.
                    if (followButton.getTag(R.id.btn_follow) == friend) {
                        followButton.setImageResource(R.drawable.icon_list_following);
                        followButton.setTag(R.drawable.icon_list_following);
                    }
                    if (adapter.listener != null) {
                        adapter.listener.onFollow(position);
                    }
                    friend.ship = 1;
                } else {
                    // Makes the same choice from the old ship value but removes the id; ship is
                    // then set to 0.
                    if (friend.ship == -1) {
                        adapter.pendingUids.remove(friend.accountInfo.userId);
                    } else if (friend.ship == 0) {
                        adapter.followedUids.remove(friend.accountInfo.userId);
                    } else {
                        adapter.mutualUids.remove(friend.accountInfo.userId);
                    }
                    if (followButton.getTag(R.id.btn_follow) == friend) {
                        followButton.setImageResource(R.drawable.follow);
                        followButton.setTag(R.drawable.follow);
                    }
                    if (adapter.listener != null) {
                        adapter.listener.onUnfollow(position);
                    }
                    friend.ship = 0;
                }
                followButton.setEnabled(true);
            }
        });
    }

    @Override
    public final void onError() {
        // Returns without posting when the activity is gone, because its handler does the posting;
        // the button then stays disabled.
        if (adapter.activity == null || adapter.activity.isDestroyed() || adapter.activity.isFinishing()) {
            return;
        }
        Commons.getHandler(adapter.activity).post(new Runnable() {
            @Override
            public final void run() {
                followButton.setEnabled(true);
            }
        });
    }
}
