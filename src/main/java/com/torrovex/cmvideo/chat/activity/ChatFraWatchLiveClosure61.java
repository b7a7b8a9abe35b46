package com.torrovex.cmvideo.chat.activity;

import android.widget.PopupWindow;

/**
 * Cancels pending message 50 when the popup closes.
 */
final class ChatFraWatchLiveClosure61 implements PopupWindow.OnDismissListener
{
    final ChatFraWatchLive fragment;

    ChatFraWatchLiveClosure61(final ChatFraWatchLive fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDismiss() {
        fragment.uiHandler.removeMessages(50);
    }
}
