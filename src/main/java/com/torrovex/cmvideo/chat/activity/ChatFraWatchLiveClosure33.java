package com.torrovex.cmvideo.chat.activity;

import android.view.View;

/**
 * Hides the tip view (8 is GONE).
 */
class ChatFraWatchLiveClosure33
    implements android.view.View.OnClickListener
{

    final ChatFraWatchLive fragment;
    ChatFraWatchLiveClosure33(ChatFraWatchLive livefragment)
    {
        super();
        fragment = livefragment;
    }

    @Override
    public void onClick(View view)
    {
        fragment.tipView.setVisibility(8);
    }
}
