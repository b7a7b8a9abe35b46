package com.torrovex.cmvideo.chat.activity;

import android.view.View;

/**
 * The landscape screen button forwards its click to the full-screen button, so both trigger the
 * same handling.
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
        fragment.fullScreenButton.performClick();
    }
}
