package com.torrovex.cmvideo.chat.activity;

import android.view.View;

/**
 * Click listener that switches the fragment to tab 0.
 */
class ChatFraWatchLiveClosure112
    implements android.view.View.OnClickListener
{

    final ChatFraWatchLive fragment;
    ChatFraWatchLiveClosure112(ChatFraWatchLive livefragment)
    {
        super();
        fragment = livefragment;
    }

    @Override
    public void onClick(View view)
    {
        fragment.selectTab(0);
    }
}
