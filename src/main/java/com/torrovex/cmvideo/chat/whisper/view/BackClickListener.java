/*
 * Handles the back button: a tap only asks the fragment to report its current chat state to its
 * chat listener.
 */
package com.torrovex.cmvideo.chat.whisper.view;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    final WhisperChatFra fragment;

    BackClickListener(WhisperChatFra fra) {
        fragment = fra;
    }

    @Override
    public void onClick(View v) {
        fragment.notifyChatListener();
    }
}
