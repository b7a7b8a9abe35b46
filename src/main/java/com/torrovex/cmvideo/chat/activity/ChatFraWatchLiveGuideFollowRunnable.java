package com.torrovex.cmvideo.chat.activity;

import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.AccountReportUtil;
import com.torrovex.cmvideo.chat.msgcontent.GuideFollowMsgContent;

/**
 * Posts a follow-guide chat message for the current host, carrying the text passed in.
 */
final class ChatFraWatchLiveGuideFollowRunnable implements Runnable
{
    final ChatFraWatchLive fragment;
    final String s;

    ChatFraWatchLiveGuideFollowRunnable(final ChatFraWatchLive fragment, final String s) {
        this.fragment = fragment;
        this.s = s;
    }

    @Override
    public final void run() {
        // Needs both videoInfo and the host's account info and a live fragment; otherwise nothing is posted or
        // reported.
        if (fragment.videoInfo != null && fragment.playerActivity != null && fragment.playerActivity.currentFragment != null
                && fragment.playerActivity.currentFragment.hostInfo != null && !fragment.destroyed) {
            final GuideFollowMsgContent guideFollowMsgContent = new GuideFollowMsgContent(fragment.videoInfo.userId, fragment.videoInfo.uname, fragment.videoInfo.uface, this.s);
            fragment.onLocalMessage(guideFollowMsgContent);
            // The uid reported is the one the message was built from, the host uid in videoInfo.
            AccountReportUtil.reportFollowWithSource(4, 15, guideFollowMsgContent.getUid(), AccountManager.getInstance().getUserId());
        }
    }
}
