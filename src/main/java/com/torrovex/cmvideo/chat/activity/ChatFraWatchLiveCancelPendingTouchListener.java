package com.torrovex.cmvideo.chat.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Any touch cancels pending message 50 without consuming the event.
 */
final class ChatFraWatchLiveCancelPendingTouchListener implements View.OnTouchListener
{
    final ChatFraWatchLive fragment;

    ChatFraWatchLiveCancelPendingTouchListener(final ChatFraWatchLive fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        fragment.uiHandler.removeMessages(50);
        return false;
    }
}
