package com.cmcm.user;

import android.os.Message;

/**
 * Parses a follow feed and sends message 337. The constant 6 and followOnly come from the outer
 * callback.
 */
final class VideoListDownloadWrapperImplFollowFeedResultRunnable implements Runnable {
   final VideoListDownloadWrapperImplFollowFeedCallback this$1;
   final int val$actionCode;
   final Object val$object;

   VideoListDownloadWrapperImplFollowFeedResultRunnable(VideoListDownloadWrapperImplFollowFeedCallback callback, int resultCode, Object result) {
      this.this$1 = callback;
      this.val$actionCode = resultCode;
      this.val$object = result;
   }

   @Override
   public final void run() {
      if(this.this$1.val$handler != null) {
         VideoListDownloadWrapper.MsgResultInfo info = this.this$1.this$0.parseFollowFeed(this.val$actionCode, this.val$object, this.this$1.val$type, this.this$1.val$isPull, 6, this.this$1.val$followOnly);
         Message message = this.this$1.val$handler.obtainMessage();
         message.what = 337;
         message.obj = info;
         this.this$1.val$handler.sendMessage(message);
      }

   }
}
