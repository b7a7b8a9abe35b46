/*
 * Handles the result of an asynchronous replay list request by posting to the given handler's
 * thread. There the wrapper parses the raw result with the fixed arguments "67" and true, and the
 * parsed MsgResultInfo is sent back to the same handler as message 234.
 */
package com.cmcm.user;

import android.os.Handler;
import android.os.Message;

import com.cm.common.common.AsyncActionCallback;

public final class VideoListDownloadWrapperReplayListCallback implements AsyncActionCallback {
   final VideoListDownloadWrapper this$0;
   final Handler val$handler;

   public VideoListDownloadWrapperReplayListCallback(VideoListDownloadWrapper wrapper, Handler handler) {
      this.this$0 = wrapper;
      this.val$handler = handler;
   }

   @Override
   public final void onResult(int resultCode, Object result) {
      // A null handler means the result is discarded unparsed.
      if(this.val$handler != null) {
         this.val$handler.post(new Runnable() {
            @Override
            public final void run() {
               if(VideoListDownloadWrapperReplayListCallback.this.val$handler != null) {
                  VideoListDownloadWrapper.MsgResultInfo info = VideoListDownloadWrapperReplayListCallback.this.this$0.parseMainPageResult("67", true, result, resultCode);
                  Message message = VideoListDownloadWrapperReplayListCallback.this.val$handler.obtainMessage();
                  message.what = 234;
                  message.obj = info;
                  // There is no request callback here, so the handler itself receives every parsed
                  // result.
                  VideoListDownloadWrapperReplayListCallback.this.val$handler.sendMessage(message);
               }

            }
         });
      }

   }
}
