package com.torrovex.cmvideo.chat.activity;

/**
 * Refreshes the bottom menu's entries when the menu exists.
 */
final class ChatFraWatchLiveBottomMenuRefreshRunnable
    implements Runnable
{

    final ChatFraWatchLive fragment;
ChatFraWatchLiveBottomMenuRefreshRunnable(ChatFraWatchLive livefragment)
{
    fragment = livefragment;
}

@Override
public final void run()
{
    if (fragment.bottomMenu != null)
        fragment.bottomMenu.refresh();
}
}
