package com.cmcm.user;

import android.os.Message;

/**
 * Parses an interest result for the fixed key "31" and sends it with the outer what code.
 */
final class VideoListDownloadWrapperImplInterestResultRunnable implements Runnable {
   final VideoListDownloadWrapperImplInterestCallback this$1;
   final Object val$object;
   final int val$actionCode;

   VideoListDownloadWrapperImplInterestResultRunnable(VideoListDownloadWrapperImplInterestCallback callback, Object result, int resultCode) {
      this.this$1 = callback;
      this.val$object = result;
      this.val$actionCode = resultCode;
   }

   @Override
   public final void run() {
      if(this.this$1.val$handler != null) {
         VideoListDownloadWrapper.MsgResultInfo info = this.this$1.this$0.parseInterestResult("31", this.this$1.val$isPull, this.val$object, this.val$actionCode);
         Message message = this.this$1.val$handler.obtainMessage();
         message.what = this.this$1.val$what;
         message.obj = info;
         this.this$1.val$handler.sendMessage(message);
      }

   }
}
