package com.torrovex.cmvideo.chat.activity;

import android.view.MotionEvent;
import android.view.View;

import com.torrovex.cmvideo.chat.view.ChatMsgRelativeLayout;

// While collapsed, a touch toggles back and is consumed
final class ChatFraUpliveCollapseTouchCallback implements ChatMsgRelativeLayout.TouchCallBack {
    /**
     * Held as the fragment's touch callback; it reads and toggles the collapse state of this
     * fragment only.
     */
    final ChatFraUplive outer;

    ChatFraUpliveCollapseTouchCallback(ChatFraUplive fragment) {
        outer = fragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Returning true only while collapsed lets ordinary touches pass through when the chat is
        // expanded.
        if (outer.isChatCollapsed) {
            outer.toggleChatCollapse();
            return true;
        }
        return false;
    }
}
