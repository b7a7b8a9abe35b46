package com.torrovex.cmvideo.chat.activity;

import android.view.View;

/**
 * Click listener that switches the fragment to tab 1.
 */
class ChatFraWatchLiveClosure113
    implements android.view.View.OnClickListener
{

    final ChatFraWatchLive fragment;
    ChatFraWatchLiveClosure113(ChatFraWatchLive livefragment)
    {
        super();
        fragment = livefragment;
    }

    @Override
    public void onClick(View view)
    {
        fragment.selectTab(1);
    }
}
