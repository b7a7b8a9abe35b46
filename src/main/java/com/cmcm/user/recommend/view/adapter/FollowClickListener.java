/*
 * Opens the tapped friend's page by passing their user id to AnchorAct.startWithVideo, when the
 * adapter has an activity.
 */
package com.cmcm.user.recommend.view.adapter;

import android.view.View;

import com.cmcm.user.AnchorAct;
import com.cmcm.user.account.AnchorFriend;

class FollowClickListener implements View.OnClickListener {
    final AnchorFriend friend;
    final AncRecommendFollowAdapter adapter;

    FollowClickListener(AncRecommendFollowAdapter adapter, AnchorFriend friend) {
        this.adapter = adapter;
        this.friend = friend;
    }

    @Override
    public void onClick(View view) {
        // Without an activity nothing starts, so the click is ignored.
        if (adapter.activity != null) {
            AnchorAct.startWithVideo(adapter.activity,
                    friend.accountInfo.userId, null, 0, true);
        }
    }
}
