package com.torrovex.cmvideo.chat.activity;

import android.view.animation.Interpolator;

// Stepped interpolation: snaps the progress to nine discrete levels.
final class ChatFraWatchLiveSteppedInterpolator
    implements Interpolator
{

    final ChatFraWatchLive fragment;
    ChatFraWatchLiveSteppedInterpolator(ChatFraWatchLive livefragment)
    {
        super();
        fragment = livefragment;
    }

    @Override
    public final float getInterpolation(float f)
    {
        // Truncation gives ten values in all: f=0.5 yields 4/9, about 0.444, and f=1.0 yields
        // exactly 1.
        return (float)(int)(f * 9.0F) / 9.0F;
    }
}
