/*
 * Registered on the follow hint layout in onStart; setting a click listener makes that layout
 * clickable, so taps on it are consumed there.
 */
package com.torrovex.cmvideo.chat.whisper.view;

import android.view.View;

class FollowHintClickListener implements View.OnClickListener {

    final WhisperChatFra fragment;

    FollowHintClickListener(WhisperChatFra fra) {
        fragment = fra;
    }

    @Override
    public void onClick(View v) {
    }
}
