package com.torrovex.cmvideo.chat.activity;

import android.view.View;

/**
 * The landscape screen button forwards its click to the full-screen button, so both trigger the
 * same handling.
 */
class ChatFraWatchLiveLandscapeScreenClickListener
    implements android.view.View.OnClickListener
{

    final ChatFraWatchLive fragment;
    ChatFraWatchLiveLandscapeScreenClickListener(ChatFraWatchLive livefragment)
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
