package com.torrovex.cmvideo.chat.activity;

import android.view.MotionEvent;
import android.view.View;

final class ChatFraAudioWatchLiveClosure24 implements View.OnTouchListener {
    ChatFraAudioWatchLiveClosure24(ChatFraAudioWatchLive live) {
        this.live = live;
    }
    final ChatFraAudioWatchLive live;
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Any touch cancels pending message 50. Returning false lets the view still handle the
        // touch.
        live.uiHandler.removeMessages(50);
        return false;
    }
}
