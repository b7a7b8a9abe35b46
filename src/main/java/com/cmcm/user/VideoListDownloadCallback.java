/*
 * Receives the result of an asynchronous playground list request and, when a handler was given,
 * moves all further work onto that handler's thread. There the optional request callback is first
 * told the request finished. The wrapper then parses the raw result and code into a MsgResultInfo.
 * That info travels in a message either to the callback's onRequestSucceeded or, with no callback,
 * to the handler's own queue.
 */
package com.cmcm.user;

import android.os.Handler;
import android.os.Message;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.homepage.IDataRequestCallback;

/**
 * Callback for the playground (social) list. It reports through message 101, either to the request callback
 * or to the handler.
 */
public final class VideoListDownloadCallback implements AsyncActionCallback {
   final VideoListDownloadWrapper this$0;
   final Handler val$handler;
   final IDataRequestCallback val$callback;

   public VideoListDownloadCallback(VideoListDownloadWrapper wrapper, Handler handler, IDataRequestCallback callback) {
      this.this$0 = wrapper;
      this.val$handler = handler;
      this.val$callback = callback;
   }

   @Override
   public final void onResult(int resultCode, Object result) {
      // With a null handler the result is dropped: nothing parses it and no callback hears of it.
      if(this.val$handler != null) {
         this.val$handler.post(new Runnable() {
            @Override
            public final void run() {
               if(VideoListDownloadCallback.this.val$handler != null) {
                  if(VideoListDownloadCallback.this.val$callback != null) {
                     VideoListDownloadCallback.this.val$callback.onRequestFinished();
                  }

                  VideoListDownloadWrapper.MsgResultInfo info = VideoListDownloadCallback.this.this$0.parsePlaygroundResult(result, resultCode);
                  // The message is obtained from the handler even when it goes to the callback, so
                  // its target is still that handler.
                  Message message = VideoListDownloadCallback.this.val$handler.obtainMessage();
                  message.what = 101;
                  message.obj = info;
                  if(VideoListDownloadCallback.this.val$callback != null) {
                     VideoListDownloadCallback.this.val$callback.onRequestSucceeded(message);
                  } else {
                     VideoListDownloadCallback.this.val$handler.sendMessage(message);
                  }
               }

            }
         });
      }

   }
}
