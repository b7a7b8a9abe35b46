package com.cmcm.user;

import android.os.Message;

/**
 * Like the channel runnable, but it parses with parseMainPageResult and always calls
 * onRequestFinished, pull or not.
 */
final class VideoListDownloadWrapperChannelMainPageResultRunnable implements Runnable {
   final VideoListDownloadWrapperChannelMainPageCallback this$1;
   final Object val$object;
   final int val$actionCode;

   VideoListDownloadWrapperChannelMainPageResultRunnable(VideoListDownloadWrapperChannelMainPageCallback callback, Object result, int resultCode) {
      this.this$1 = callback;
      this.val$object = result;
      this.val$actionCode = resultCode;
   }

   @Override
   public final void run() {
      if(this.this$1.val$handler != null) {
         if(this.this$1.val$callback != null) {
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
         // When a callback exists it receives the message, and the handler never sees it.
         if(this.this$1.val$callback != null) {
            this.this$1.val$callback.onRequestSucceeded(message);
         } else {
            this.this$1.val$handler.sendMessage(message);
         }
      }

   }
}
