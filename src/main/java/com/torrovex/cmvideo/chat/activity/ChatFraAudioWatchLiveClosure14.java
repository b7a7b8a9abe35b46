package com.torrovex.cmvideo.chat.activity;

import android.view.MotionEvent;
import android.view.View;

import com.torrovex.cmvideo.chat.view.ChatMsgRelativeLayout;

final class ChatFraAudioWatchLiveClosure14 implements ChatMsgRelativeLayout.TouchCallBack {
    ChatFraAudioWatchLiveClosure14(ChatFraAudioWatchLive live) {
        this.live = live;
    }
    final ChatFraAudioWatchLive live;
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (live.interceptTouch) {
            live.hideBottomPanel();
            return true;
        }
        return false;
    }
}
