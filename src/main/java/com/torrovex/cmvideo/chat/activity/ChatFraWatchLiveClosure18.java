package com.torrovex.cmvideo.chat.activity;

import android.view.View;

/**
 * The landscape gift button forwards its click to the gift icon, so both trigger the same handling.
 */
class ChatFraWatchLiveClosure18
    implements android.view.View.OnClickListener
{

    final ChatFraWatchLive fragment;
    ChatFraWatchLiveClosure18(ChatFraWatchLive livefragment)
    {
        super();
        fragment = livefragment;
    }

    @Override
    public void onClick(View view)
    {
        fragment.giftIcon.performClick();
    }
}
