package com.torrovex.cmvideo.chat.activity;

import android.content.DialogInterface;

/**
 * Dialog dismiss listener that does nothing.
 */
final class ChatFraWatchLiveClosure75 implements DialogInterface.OnDismissListener
{
    final ChatFraWatchLive fragment;

    ChatFraWatchLiveClosure75(final ChatFraWatchLive fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDismiss(final DialogInterface dialogInterface) {
    }
}
