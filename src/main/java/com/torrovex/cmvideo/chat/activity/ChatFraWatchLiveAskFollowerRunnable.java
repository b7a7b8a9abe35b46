package com.torrovex.cmvideo.chat.activity;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.torrovex.cmvideo.chat.msgcontent.ActressAskFollowerMsgContent;

/**
 * Adds the host's ask-to-follow message using the room's host name, avatar and id.
 */
final class ChatFraWatchLiveAskFollowerRunnable implements Runnable
{
    final ChatFraWatchLive fragment;

    ChatFraWatchLiveAskFollowerRunnable(final ChatFraWatchLive fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        final VideoDataInfo hostInfo = fragment.videoInfo;
        // Skipped when the fragment is destroyed or the room info is not known yet.
        if (!fragment.destroyed && hostInfo != null) {
            fragment.onLocalMessage(new ActressAskFollowerMsgContent(hostInfo.uname, hostInfo.uface, hostInfo.userId));
        }
    }
}
