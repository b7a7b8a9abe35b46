package com.cmcm.user;

import android.os.Message;

/**
 * Runs on the handler's thread and turns a main-page result into message 101 for the handler.
 */
final class VideoListDownloadWrapperMainPageResultRunnable implements Runnable {
   final VideoListDownloadWrapperMainPageCallback videoListDownloadWrapperMainPageCallback;
   final Object val$object;
   final int val$actionCode;

   VideoListDownloadWrapperMainPageResultRunnable(VideoListDownloadWrapperMainPageCallback callback, Object result, int resultCode) {
      this.videoListDownloadWrapperMainPageCallback = callback;
      this.val$object = result;
      this.val$actionCode = resultCode;
   }

   @Override
   public final void run() {
      // The lifecycle check runs again here because the owner may have gone inactive between
      // posting and running.
      if(this.videoListDownloadWrapperMainPageCallback.val$handler != null && (this.videoListDownloadWrapperMainPageCallback.val$back == null || this.videoListDownloadWrapperMainPageCallback.val$back != null && this.videoListDownloadWrapperMainPageCallback.val$back.isActive())) {
         VideoListDownloadWrapper wrapper = this.videoListDownloadWrapperMainPageCallback.this$0;
         // The int tab id is turned into a String, for example 10 becomes "10".
         String tabId = "" + this.videoListDownloadWrapperMainPageCallback.val$tabId;
         boolean isPull = this.videoListDownloadWrapperMainPageCallback.val$isPull;
         Object result = this.val$object;
         int actionCode = this.val$actionCode;
         VideoListDownloadWrapper.MsgResultInfo info = wrapper.parseMainPageResult(tabId, isPull, result, actionCode);
         Message message = this.videoListDownloadWrapperMainPageCallback.val$handler.obtainMessage();
         message.what = 101;
         message.obj = info;
         // The position is set after obj is assigned, but it is still set before sendMessage, so
         // the receiver sees it.
         info.position = this.videoListDownloadWrapperMainPageCallback.val$position;
         this.videoListDownloadWrapperMainPageCallback.val$handler.sendMessage(message);
      }
   }
}
