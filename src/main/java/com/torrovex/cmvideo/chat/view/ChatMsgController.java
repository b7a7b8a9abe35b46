package com.torrovex.cmvideo.chat.view;

import android.view.View;

/**
 * Holds a room's chat message layout from binding to release; visibleState is the visibility
 * (a View constant) the room last gave its chat list.
 */
public class ChatMsgController {
    public int visibleState = View.VISIBLE;
    private ChatMsgRelativeLayout layout;

    public void bindLayout(ChatMsgRelativeLayout layout) {
        this.layout = layout;
    }

    /** Drops the layout and its touch callback, so the released room is no longer reached through it. */
    public void release() {
        if (layout != null) {
            layout.setCallBack(null);
            layout = null;
        }
    }
}
