package com.torrovex.cmvideo.chat.activity;

import android.view.View;

/**
 * Forwards the click to the fragment's action button so both trigger the same handling.
 */
class ChatFraWatchLiveClosure19
    implements android.view.View.OnClickListener
{

    final ChatFraWatchLive fragment;
    ChatFraWatchLiveClosure19(ChatFraWatchLive livefragment)
    {
        super();
        fragment = livefragment;
    }

    @Override
    public void onClick(View view)
    {
        fragment.actionButton.performClick();
    }
}
