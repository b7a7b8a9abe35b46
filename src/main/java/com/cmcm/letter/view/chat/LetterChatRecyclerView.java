/*
 * RecyclerView for chat that tells a registered callback when a touch first goes down, then lets
 * normal RecyclerView touch handling go on unchanged. Callers register the callback through the
 * setter or the public field.
 */
package com.cmcm.letter.view.chat;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class LetterChatRecyclerView extends RecyclerView {
    public IOnTouchEventCallBack touchEventCallBack;

    public interface IOnTouchEventCallBack {
        void onTouchDown();
    }

    public LetterChatRecyclerView(Context context) {
        super(context);
    }

    public LetterChatRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterChatRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // A getAction() value of 0 is MotionEvent.ACTION_DOWN. The callback runs before scrolling
        // logic and does not change the returned result.
        if (e.getAction() == 0 && this.touchEventCallBack != null) {
            this.touchEventCallBack.onTouchDown();
        }
        return super.onTouchEvent(e);
    }

    public void setOnTouchEventCallBack(IOnTouchEventCallBack onTouchEventCallBack) {
        this.touchEventCallBack = onTouchEventCallBack;
    }
}
