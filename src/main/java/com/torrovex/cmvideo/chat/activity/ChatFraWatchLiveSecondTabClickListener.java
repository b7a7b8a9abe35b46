package com.torrovex.cmvideo.chat.activity;

import android.view.View;

/**
 * Click listener that switches the fragment to tab 1.
 */
class ChatFraWatchLiveSecondTabClickListener
    implements android.view.View.OnClickListener
{

    final ChatFraWatchLive fragment;
    ChatFraWatchLiveSecondTabClickListener(ChatFraWatchLive livefragment)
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
