/*
 * On pull-to-refresh, asks the presenter to load messages; the spinner is stopped later by
 * onMessagesLoaded or notifyDataChanged.
 */
package com.torrovex.cmvideo.chat.whisper.view;

import android.support.v4.widget.SwipeRefreshLayout;

final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener{

    final WhisperChatFra fragment;

    RefreshListener(WhisperChatFra fra) {
        fragment = fra;
    }

    @Override
    public final void onRefresh() {
        if (fragment.presenter != null) {
            fragment.presenter.loadMessages();
        }
    }
}
