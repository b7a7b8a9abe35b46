package com.torrovex.cmvideo.chat.activity;

import android.widget.PopupWindow;

/**
 * Cancels pending message 50 when the popup closes.
 */
final class ChatFraWatchLivePopupDismissListener implements PopupWindow.OnDismissListener
{
    final ChatFraWatchLive fragment;

    ChatFraWatchLivePopupDismissListener(final ChatFraWatchLive fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDismiss() {
        fragment.uiHandler.removeMessages(50);
    }
}
