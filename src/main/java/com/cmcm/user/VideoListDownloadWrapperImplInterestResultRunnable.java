package com.cmcm.user;

import android.os.Message;

/**
 * Parses an interest result for the fixed key "31" and sends it with the outer what code.
 */
final class VideoListDownloadWrapperImplInterestResultRunnable implements Runnable {
   final VideoListDownloadWrapperImplInterestCallback videoListDownloadWrapperImplInterestCallback;
   final Object val$object;
   final int val$actionCode;

   VideoListDownloadWrapperImplInterestResultRunnable(VideoListDownloadWrapperImplInterestCallback callback, Object result, int resultCode) {
      this.videoListDownloadWrapperImplInterestCallback = callback;
      this.val$object = result;
      this.val$actionCode = resultCode;
   }

   @Override
   public final void run() {
      if(this.videoListDownloadWrapperImplInterestCallback.val$handler != null) {
         VideoListDownloadWrapper.MsgResultInfo info = this.videoListDownloadWrapperImplInterestCallback.this$0.parseInterestResult("31", this.videoListDownloadWrapperImplInterestCallback.val$isPull, this.val$object, this.val$actionCode);
         Message message = this.videoListDownloadWrapperImplInterestCallback.val$handler.obtainMessage();
         message.what = this.videoListDownloadWrapperImplInterestCallback.val$what;
         message.obj = info;
         this.videoListDownloadWrapperImplInterestCallback.val$handler.sendMessage(message);
      }

   }
}
