package com.torrovex.cmvideo.chat.activity;

import android.view.View;

import com.cm.util.PostALGDataUtil;

/**
 * Runs the click action only when canPerformAction(true) passes; it then hides the bottom panel and
 * reports function id 1615.
 */
class ChatFraAudioWatchLiveClosure10 implements View.OnClickListener {
    ChatFraAudioWatchLiveClosure10(ChatFraAudioWatchLive live) {
        this.live = live;
    }
    ChatFraAudioWatchLive live;
    @Override
    public void onClick(View view) {
        if (live.canPerformAction(true)) {
            live.hideBottomPanel();
            PostALGDataUtil.postFunctionActive(1615);
        }
    }
}
