package com.torrovex.cmvideo.chat.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The RecyclerView of the chat message list and the task list, declared in their layouts.
 */
public class CMRecyclerView extends RecyclerView {

    public CMRecyclerView(Context context) {
        super(context);
    }

    public CMRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CMRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
