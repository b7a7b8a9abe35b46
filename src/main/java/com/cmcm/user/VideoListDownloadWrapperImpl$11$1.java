package com.cmcm.user;

import android.os.Message;

/**
 * Parses a live-members result for the captured category and sends it with the outer callback's
 * what code.
 */
final class VideoListDownloadWrapperImpl$11$1 implements Runnable {
   final VideoListDownloadWrapperImpl$11 this$1;
   final Object val$object;
   final int val$actionCode;

   VideoListDownloadWrapperImpl$11$1(VideoListDownloadWrapperImpl$11 callback, Object result, int resultCode) {
      this.this$1 = callback;
      this.val$object = result;
      this.val$actionCode = resultCode;
   }

   @Override
   public final void run() {
      if(this.this$1.val$handler != null) {
         VideoListDownloadWrapper.MsgResultInfo info = this.this$1.this$0.parseLiveMembersResult(this.this$1.val$isPull, this.this$1.val$category, this.val$object, this.val$actionCode);
         Message message = this.this$1.val$handler.obtainMessage();
         message.what = this.this$1.val$what;
         message.obj = info;
         this.this$1.val$handler.sendMessage(message);
      }

   }
}
