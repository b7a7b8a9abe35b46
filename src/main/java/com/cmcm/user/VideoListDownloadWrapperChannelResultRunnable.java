package com.cmcm.user;

import android.os.Message;

/**
 * Parses a channel result into a message whose what comes from the outer callback.
 */
final class VideoListDownloadWrapperChannelResultRunnable implements Runnable {
   final VideoListDownloadWrapperChannelCallback this$1;
   final Object val$object;
   final int val$actionCode;

   VideoListDownloadWrapperChannelResultRunnable(VideoListDownloadWrapperChannelCallback callback, Object result, int resultCode) {
      this.this$1 = callback;
      this.val$object = result;
      this.val$actionCode = resultCode;
   }

   @Override
   public final void run() {
      if(this.this$1.val$handler != null) {
         // onRequestFinished fires only for pull requests. A load-more request with a callback
         // skips it but still gets onRequestSucceeded.
         if(this.this$1.val$isPull && this.this$1.val$callback != null) {
            this.this$1.val$callback.onRequestFinished();
         }

         VideoListDownloadWrapper wrapper = this.this$1.this$0;
         String channelId = this.this$1.val$channelId;
         boolean isPull = this.this$1.val$isPull;
         Object result = this.val$object;
         int actionCode = this.val$actionCode;
         VideoListDownloadWrapper.MsgResultInfo info = wrapper.parseMainPageResult(channelId, isPull, result, actionCode);
         Message message = this.this$1.val$handler.obtainMessage();
         message.what = this.this$1.val$what;
         message.obj = info;
         // The callback, if present, takes the message instead of the handler. Exactly one of the
         // two receives it.
         if(this.this$1.val$callback != null) {
            this.this$1.val$callback.onRequestSucceeded(message);
         } else {
            this.this$1.val$handler.sendMessage(message);
         }
      }

   }
}
