package com.torrovex.cmvideo.chat.activity;

import android.view.View;

/**
 * Hides the tip view (8 is GONE).
 */
class ChatFraWatchLiveTipHideClickListener
    implements android.view.View.OnClickListener
{

    final ChatFraWatchLive fragment;
    ChatFraWatchLiveTipHideClickListener(ChatFraWatchLive livefragment)
    {
        super();
        fragment = livefragment;
    }

    @Override
    public void onClick(View view)
    {
        fragment.tipView.setVisibility(View.GONE);
    }
}
