package com.cmcm.user;

import android.os.Message;

/**
 * Runs on the handler's thread and turns a main-page result into message 101 for the handler.
 */
final class VideoListDownloadWrapperMainPageResultRunnable implements Runnable {
   final VideoListDownloadWrapperMainPageCallback this$1;
   final Object val$object;
   final int val$actionCode;

   VideoListDownloadWrapperMainPageResultRunnable(VideoListDownloadWrapperMainPageCallback callback, Object result, int resultCode) {
      this.this$1 = callback;
      this.val$object = result;
      this.val$actionCode = resultCode;
   }

   @Override
   public final void run() {
      // The lifecycle check runs again here because the owner may have gone inactive between
      // posting and running.
      if(this.this$1.val$handler != null && (this.this$1.val$back == null || this.this$1.val$back != null && this.this$1.val$back.isActive())) {
         VideoListDownloadWrapper wrapper = this.this$1.this$0;
         // The int tab id is turned into a String, for example 10 becomes "10".
         String tabId = "" + this.this$1.val$tabId;
         boolean isPull = this.this$1.val$isPull;
         Object result = this.val$object;
         int actionCode = this.val$actionCode;
         VideoListDownloadWrapper.MsgResultInfo info = wrapper.parseMainPageResult(tabId, isPull, result, actionCode);
         Message message = this.this$1.val$handler.obtainMessage();
         message.what = 101;
         message.obj = info;
         // The position is set after obj is assigned, but it is still set before sendMessage, so
         // the receiver sees it.
         info.position = this.this$1.val$position;
         this.this$1.val$handler.sendMessage(message);
      }
   }
}
