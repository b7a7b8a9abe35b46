/*
 * Frame layout that lets a callback swallow touch events: when shouldIntercept returns true the
 * event is reported as handled and children never receive it.
 */
package com.torrovex.cmvideo.chat.view;

import android.view.MotionEvent;
import android.widget.FrameLayout;

public class ChatMsgFrameLayout extends FrameLayout {

    private TouchCallBack touchCallBack;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;

        // With no callback set, every event goes through normal dispatch.
        if (touchCallBack != null) {
            ret = touchCallBack.shouldIntercept();
        }
        if (ret) {
            return ret;
        }

        return super.dispatchTouchEvent(ev);
    }

    public void setCallBack(TouchCallBack callBack) {
        touchCallBack = callBack;
    }

    protected ChatMsgFrameLayout() {
        super(null);
    }

    public interface TouchCallBack {
        boolean shouldIntercept();
    }
}
