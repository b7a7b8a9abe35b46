package com.torrovex.cmvideo.chat.activity;

import android.view.View;

class ChatFraAudioWatchLiveClosure32 implements View.OnClickListener {
    ChatFraAudioWatchLive live;

    ChatFraAudioWatchLiveClosure32(ChatFraAudioWatchLive live) {
        this.live = live;
    }

    @Override
    public void onClick(View v) {
        // A click only hides the tip view.
        live.tipView.setVisibility(View.GONE);
    }
}
