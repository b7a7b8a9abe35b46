package com.cmcm.user;

import android.os.Message;

/**
 * Parses a live-members result for the captured category and sends it with the outer callback's
 * what code.
 */
final class VideoListDownloadWrapperImplLiveMembersResultRunnable implements Runnable {
   final VideoListDownloadWrapperImplLiveMembersCallback this$1;
   final Object val$object;
   final int val$actionCode;

   VideoListDownloadWrapperImplLiveMembersResultRunnable(VideoListDownloadWrapperImplLiveMembersCallback callback, Object result, int resultCode) {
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
