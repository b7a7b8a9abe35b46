package com.torrovex.cmvideo.chat.activity;

import com.cmcm.user.account.AccountInfo;
import com.torrovex.cmvideo.chat.msgcontent.ActressAskFollowerMsgContent;

/**
 * Adds the host's ask-to-follow message using the session's host account.
 */
final class ChatFraWatchLiveClosure50 implements Runnable
{
    final ChatFraWatchLive fragment;

    ChatFraWatchLiveClosure50(final ChatFraWatchLive fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        final AccountInfo hostAccount = fragment.liveController.session.hostAccount;
        // Skipped when the fragment is destroyed or the session has no host account yet.
        if (!fragment.destroyed && hostAccount != null) {
            fragment.onLocalMessage(new ActressAskFollowerMsgContent(hostAccount.nickname, hostAccount.face, hostAccount.userId));
        }
    }
}
