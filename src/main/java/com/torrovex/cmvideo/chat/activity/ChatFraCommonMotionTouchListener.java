package com.torrovex.cmvideo.chat.activity;

import android.view.MotionEvent;
import android.view.View;

final class ChatFraCommonMotionTouchListener implements View.OnTouchListener {

    final ChatFraCommon common;

    /**
     * Every touch goes to the fragment's handler; the returned fragment flag decides whether the
     * touch is consumed.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
        common.handleMotionEvent(motionevent);
        return ChatFraCommon.closeSharePanelIfOpen(common);
    }

    ChatFraCommonMotionTouchListener(ChatFraCommon common) {
        this.common = common;
    }
}
