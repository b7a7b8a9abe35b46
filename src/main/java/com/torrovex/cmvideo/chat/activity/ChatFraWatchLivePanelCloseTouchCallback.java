package com.torrovex.cmvideo.chat.activity;

import android.view.MotionEvent;
import android.view.View;

import com.torrovex.cmvideo.chat.view.ChatMsgRelativeLayout;

/**
 * Touch on the chat area closes an open panel and consumes that touch.
 */
final class ChatFraWatchLivePanelCloseTouchCallback implements ChatMsgRelativeLayout.TouchCallBack
{
    final ChatFraWatchLive fragment;

    ChatFraWatchLivePanelCloseTouchCallback(final ChatFraWatchLive fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        if (fragment.isInputPanelShowing()) {
            fragment.hidePanels();
            return true;
        }
        // With no panel open the touch is not consumed, so normal handling continues.
        return false;
    }
}
