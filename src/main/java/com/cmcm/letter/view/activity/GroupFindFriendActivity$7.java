package com.cmcm.letter.view.activity;

import com.live.royal.R;

/**
 * Shows the invite-limit toast with the cap that was exceeded.
 */
final class GroupFindFriendActivity$7 implements Runnable {
    final GroupFindFriendActivity activity;
    /**
     * The cap that was in effect at selection time, stored so the message matches the rejected
     * attempt.
     */
    final int limit;

    GroupFindFriendActivity$7(GroupFindFriendActivity activity, int i) {
        this.activity = activity;
        this.limit = i;
    }

    public final void run() {
        GroupFindFriendActivity.showToastMessage(activity.getString(R.string.invite_limit_hint, limit));
    }
}
