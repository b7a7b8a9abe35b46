package com.torrovex.cmvideo.chat.activity;

import com.cm.common.common.AsyncActionCallback;

final class ChatFraUpliveIgnoredResultCallback implements AsyncActionCallback {
    final ChatFraUplive outer;

    ChatFraUpliveIgnoredResultCallback(ChatFraUplive fragment) {
        outer = fragment;
    }

    /**
     * The result is ignored; the call is fire-and-forget.
     */
    @Override
    public final void onResult(int code, Object result) {
    }
}
