/*
 * Passes each LiveCoverChangeEvent from onEventMainThread to the callback, and does nothing while
 * the callback is null.
 */
package com.torrovex.cmvideo.chat.event;

public class LiveCoverChangeListener {
    private EventCallBack callback;

    public void onEventMainThread(LiveCoverChangeEvent event) {
        if (callback != null) {
            callback.onEvent(event);
        }
    }

    public interface EventCallBack {
        void onEvent(Object event);
    }
}
