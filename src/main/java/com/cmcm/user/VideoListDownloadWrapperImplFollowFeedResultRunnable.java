package com.cmcm.user;

import android.os.Message;

/**
 * Parses a follow feed and sends message 337. The constant 6 and followOnly come from the outer
 * callback.
 */
final class VideoListDownloadWrapperImplFollowFeedResultRunnable implements Runnable {
   final VideoListDownloadWrapperImplFollowFeedCallback videoListDownloadWrapperImplFollowFeedCallback;
   final int val$actionCode;
   final Object val$object;

   VideoListDownloadWrapperImplFollowFeedResultRunnable(VideoListDownloadWrapperImplFollowFeedCallback callback, int resultCode, Object result) {
      this.videoListDownloadWrapperImplFollowFeedCallback = callback;
      this.val$actionCode = resultCode;
      this.val$object = result;
   }

   @Override
   public final void run() {
      if(this.videoListDownloadWrapperImplFollowFeedCallback.val$handler != null) {
         VideoListDownloadWrapper.MsgResultInfo info = this.videoListDownloadWrapperImplFollowFeedCallback.this$0.parseFollowFeed(this.val$actionCode, this.val$object, this.videoListDownloadWrapperImplFollowFeedCallback.val$type, this.videoListDownloadWrapperImplFollowFeedCallback.val$isPull, 6, this.videoListDownloadWrapperImplFollowFeedCallback.followOnly);
         Message message = this.videoListDownloadWrapperImplFollowFeedCallback.val$handler.obtainMessage();
         message.what = 337;
         message.obj = info;
         this.videoListDownloadWrapperImplFollowFeedCallback.val$handler.sendMessage(message);
      }

   }
}
