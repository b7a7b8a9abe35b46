package com.torrovex.cmvideo.chat.activity;

import com.cm.crash.ServiceConfigManager;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.AccountReportUtil;
import com.cmcm.user.follow.view.FollowGuideDialog;

/**
 * Deferred task that shows the new-user follow guide once the fragment is still alive and the
 * viewer has not yet tapped follow for this host.
 */
final class ChatFraWatchLiveFollowGuideRunnable implements Runnable
{
    final ChatFraWatchLive fragment;
    final int[] ids;

    ChatFraWatchLiveFollowGuideRunnable(final ChatFraWatchLive fragment, final int[] ids) {
        this.fragment = fragment;
        this.ids = ids;
    }

    @Override
    public final void run() {
        if (!fragment.isFragmentAlive()) {
            return;
        }
        // Guide is skipped when disabled, after the fragment is destroyed, or when the follow
        // button was already clicked for this host uid.
        if (ChatFraWatchLive.isGuideEnabled() && !fragment.destroyed && !ServiceConfigManager.getInstance(fragment.context).isUserClickLiveFollowBtn(fragment.getHostUid())) {
            // The guide dialog shows itself when built, its follow view placed at the guide's x.
            new FollowGuideDialog(fragment.context, fragment.videoInfo, this.ids[0], new FollowGuideDialog.OnFollowListener() {
                @Override
                public final void onFollow() {
                    fragment.onFollowClicked();
                }
            });
            // The report is sent only when the dialog is actually shown.
            AccountReportUtil.reportFollowWithSource(1, 16, fragment.getHostUid(), AccountManager.getInstance().getUserId());
        }
    }
}
