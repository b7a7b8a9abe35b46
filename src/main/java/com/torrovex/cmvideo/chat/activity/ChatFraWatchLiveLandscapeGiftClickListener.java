package com.torrovex.cmvideo.chat.activity;

import android.view.View;

/**
 * The landscape gift button forwards its click to the gift icon, so both trigger the same handling.
 */
class ChatFraWatchLiveLandscapeGiftClickListener
    implements android.view.View.OnClickListener
{

    final ChatFraWatchLive fragment;
    ChatFraWatchLiveLandscapeGiftClickListener(ChatFraWatchLive livefragment)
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
