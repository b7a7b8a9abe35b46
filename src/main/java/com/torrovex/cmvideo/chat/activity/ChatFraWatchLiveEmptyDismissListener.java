package com.torrovex.cmvideo.chat.activity;

import android.content.DialogInterface;

/**
 * Dialog dismiss listener that does nothing.
 */
final class ChatFraWatchLiveEmptyDismissListener implements DialogInterface.OnDismissListener
{
    final ChatFraWatchLive fragment;

    ChatFraWatchLiveEmptyDismissListener(final ChatFraWatchLive fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDismiss(final DialogInterface dialogInterface) {
    }
}
