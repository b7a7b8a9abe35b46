package com.torrovex.cmvideo.chat.activity;

/**
 * Refreshes the bottom bar with argument 1 when the bar exists.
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
    if (fragment.bottomBar != null)
        fragment.bottomBar.refresh(1);
}
}
