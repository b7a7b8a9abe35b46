package com.torrovex.cmvideo.chat.activity;

import com.torrovex.cmvideo.chat.msgcontent.AnnounceMsgContent;

/**
 * Posts the stored announcement into chat as an announce message with type "3".
 */
final class ChatFraWatchLiveAnnounceRunnable
    implements Runnable
{

    final String announcement;
    final ChatFraWatchLive fragment;
    @Override
    public final void run()
    {
        fragment.onLocalMessage(new AnnounceMsgContent(announcement, "3"));
    }

    ChatFraWatchLiveAnnounceRunnable(ChatFraWatchLive livefragment, String s)
    {
        fragment = livefragment;
        announcement = s;
    }
}
