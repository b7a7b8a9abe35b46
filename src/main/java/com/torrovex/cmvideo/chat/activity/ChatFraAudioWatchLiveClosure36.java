package com.torrovex.cmvideo.chat.activity;

import android.view.MotionEvent;
import android.view.View;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.user.account.AccountManager;

final class ChatFraAudioWatchLiveClosure36 implements View.OnTouchListener {
    ChatFraAudioWatchLiveClosure36(ChatFraAudioWatchLive live) {
        this.live = live;
    }
    final ChatFraAudioWatchLive live;
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // The builder is discarded, so this line has no effect.
        new StringBuilder("setOnTouchListener::    event:").append(event.getAction());
        // Logged-out users get the login screen and the touch is not consumed.
        if (AccountManager.getInstance().isLoggedIn()) {
            return live.handleTouch(event);
        }
        ApplicationDelegate.getHost().startLogin(ApplicationDelegate.getContext(), 2, 5);
        return false;
    }
}
