package com.torrovex.cmvideo.chat.activity;

import android.view.MotionEvent;
import android.view.View;

import com.torrovex.cmvideo.chat.view.ChatMsgRelativeLayout;

final class ChatFraAudioUpliveMsgTouchCallback implements ChatMsgRelativeLayout.TouchCallBack {
    final ChatFraAudioUplive this$0;

    ChatFraAudioUpliveMsgTouchCallback(ChatFraAudioUplive this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // While the input view is closed, the touch is not consumed and passes on.
        if (!this.this$0.inputOpen) {
            return false;
        }
        // An open input view eats the touch and toggles share instead.
        this.this$0.toggleShare();
        return true;
    }
}
