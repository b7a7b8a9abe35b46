package com.torrovex.cmvideo.chat.activity;

import android.os.Message;

import com.cm.common.common.AsyncActionCallback;

/**
 * Hands the async result to the UI thread as message 48, with the result code in arg1 and the
 * payload in obj.
 */
final class ChatFraWatchLiveAsyncResultMessageCallback
    implements AsyncActionCallback
{

    final ChatFraWatchLive fragment;
    ChatFraWatchLiveAsyncResultMessageCallback(ChatFraWatchLive livefragment)
    {
        super();
        fragment = livefragment;
    }

    @Override
    public final void onResult(int i, Object obj)
    {
        Message message = fragment.mainHandler.obtainMessage();
        message.what = 48;
        message.obj = obj;
        message.arg1 = i;
        fragment.mainHandler.sendMessage(message);
    }
}
