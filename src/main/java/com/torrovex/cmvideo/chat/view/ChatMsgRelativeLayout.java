/*
 * Relative layout whose touch dispatch first offers each event, with this view, to a callback. A
 * true result marks the event handled before children or the layout's own handling see it.
 */
package com.torrovex.cmvideo.chat.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class ChatMsgRelativeLayout extends RelativeLayout {
    private TouchCallBack touchCallBack;
    public ChatMsgRelativeLayout(Context context) {
        super(context);
    }

    public ChatMsgRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatMsgRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The four-argument superclass constructor only exists from Lollipop on, so this constructor
     * is marked for that API level.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ChatMsgRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;

        if (touchCallBack != null) {
            // The callback is asked again for every action of a gesture, DOWN, MOVE and UP alike.
            // It can swallow some actions and let others through to normal dispatch. A null
            // callback means all events dispatch normally.
            ret = touchCallBack.onTouch(this, ev);
        }
        if (ret) {
            return ret;
        }

        return super.dispatchTouchEvent(ev);
    }

    public void setCallBack(TouchCallBack callBack) {
        touchCallBack = callBack;
    }

    public interface TouchCallBack {
        boolean onTouch(View v, MotionEvent event);
    }

}
