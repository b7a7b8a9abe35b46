package com.torrovex.cmvideo.chat.activity;

/**
 * Refreshes the bottom menu's entries when the menu exists.
 */
final class ChatFraWatchLiveClosure34
    implements Runnable
{

    final ChatFraWatchLive fragment;
ChatFraWatchLiveClosure34(ChatFraWatchLive livefragment)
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
