package com.torrovex.cmvideo.chat.activity;

import android.view.View;

/**
 * Click listener that switches the fragment to tab 0.
 */
class ChatFraWatchLiveFirstTabClickListener
    implements android.view.View.OnClickListener
{

    final ChatFraWatchLive fragment;
    ChatFraWatchLiveFirstTabClickListener(ChatFraWatchLive livefragment)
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
