package com.cmcm.user;

import android.os.Message;

/**
 * Like the channel runnable, but it parses with parseMainPageResult and always calls
 * onRequestFinished, pull or not.
 */
final class VideoListDownloadWrapperChannelMainPageResultRunnable implements Runnable {
   final VideoListDownloadWrapperChannelMainPageCallback videoListDownloadWrapperChannelMainPageCallback;
   final Object val$object;
   final int val$actionCode;

   VideoListDownloadWrapperChannelMainPageResultRunnable(VideoListDownloadWrapperChannelMainPageCallback callback, Object result, int resultCode) {
      this.videoListDownloadWrapperChannelMainPageCallback = callback;
      this.val$object = result;
      this.val$actionCode = resultCode;
   }

   @Override
   public final void run() {
      if(this.videoListDownloadWrapperChannelMainPageCallback.val$handler != null) {
         if(this.videoListDownloadWrapperChannelMainPageCallback.val$callback != null) {
            this.videoListDownloadWrapperChannelMainPageCallback.val$callback.onRequestFinished();
         }

         VideoListDownloadWrapper wrapper = this.videoListDownloadWrapperChannelMainPageCallback.this$0;
         String channelId = this.videoListDownloadWrapperChannelMainPageCallback.val$channelId;
         boolean isPull = this.videoListDownloadWrapperChannelMainPageCallback.val$isPull;
         Object result = this.val$object;
         int actionCode = this.val$actionCode;
         VideoListDownloadWrapper.MsgResultInfo info = wrapper.parseMainPageResult(channelId, isPull, result, actionCode);
         Message message = this.videoListDownloadWrapperChannelMainPageCallback.val$handler.obtainMessage();
         message.what = this.videoListDownloadWrapperChannelMainPageCallback.val$what;
         message.obj = info;
         // When a callback exists it receives the message, and the handler never sees it.
         if(this.videoListDownloadWrapperChannelMainPageCallback.val$callback != null) {
            this.videoListDownloadWrapperChannelMainPageCallback.val$callback.onRequestSucceeded(message);
         } else {
            this.videoListDownloadWrapperChannelMainPageCallback.val$handler.sendMessage(message);
         }
      }

   }
}
