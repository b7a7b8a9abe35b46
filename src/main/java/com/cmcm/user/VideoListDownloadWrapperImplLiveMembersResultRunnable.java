package com.cmcm.user;

import android.os.Message;

/**
 * Parses a live-members result for the captured category and sends it with the outer callback's
 * what code.
 */
final class VideoListDownloadWrapperImplLiveMembersResultRunnable implements Runnable {
   final VideoListDownloadWrapperImplLiveMembersCallback videoListDownloadWrapperImplLiveMembersCallback;
   final Object val$object;
   final int val$actionCode;

   VideoListDownloadWrapperImplLiveMembersResultRunnable(VideoListDownloadWrapperImplLiveMembersCallback callback, Object result, int resultCode) {
      this.videoListDownloadWrapperImplLiveMembersCallback = callback;
      this.val$object = result;
      this.val$actionCode = resultCode;
   }

   @Override
   public final void run() {
      if(this.videoListDownloadWrapperImplLiveMembersCallback.val$handler != null) {
         VideoListDownloadWrapper.MsgResultInfo info = this.videoListDownloadWrapperImplLiveMembersCallback.this$0.parseLiveMembersResult(this.videoListDownloadWrapperImplLiveMembersCallback.val$isPull, this.videoListDownloadWrapperImplLiveMembersCallback.val$category, this.val$object, this.val$actionCode);
         Message message = this.videoListDownloadWrapperImplLiveMembersCallback.val$handler.obtainMessage();
         message.what = this.videoListDownloadWrapperImplLiveMembersCallback.val$what;
         message.obj = info;
         this.videoListDownloadWrapperImplLiveMembersCallback.val$handler.sendMessage(message);
      }

   }
}
