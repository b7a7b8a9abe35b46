package com.cmcm.user;

import android.os.Message;

/**
 * Parses a channel result into a message whose what comes from the outer callback.
 */
final class VideoListDownloadWrapperChannelResultRunnable implements Runnable {
   final VideoListDownloadWrapperChannelCallback videoListDownloadWrapperChannelCallback;
   final Object val$object;
   final int val$actionCode;

   VideoListDownloadWrapperChannelResultRunnable(VideoListDownloadWrapperChannelCallback callback, Object result, int resultCode) {
      this.videoListDownloadWrapperChannelCallback = callback;
      this.val$object = result;
      this.val$actionCode = resultCode;
   }

   @Override
   public final void run() {
      if(this.videoListDownloadWrapperChannelCallback.val$handler != null) {
         // onRequestFinished fires only for pull requests. A load-more request with a callback
         // skips it but still gets onRequestSucceeded.
         if(this.videoListDownloadWrapperChannelCallback.val$isPull && this.videoListDownloadWrapperChannelCallback.val$callback != null) {
            this.videoListDownloadWrapperChannelCallback.val$callback.onRequestFinished();
         }

         VideoListDownloadWrapper wrapper = this.videoListDownloadWrapperChannelCallback.this$0;
         String channelId = this.videoListDownloadWrapperChannelCallback.val$channelId;
         boolean isPull = this.videoListDownloadWrapperChannelCallback.val$isPull;
         Object result = this.val$object;
         int actionCode = this.val$actionCode;
         VideoListDownloadWrapper.MsgResultInfo info = wrapper.parseMainPageResult(channelId, isPull, result, actionCode);
         Message message = this.videoListDownloadWrapperChannelCallback.val$handler.obtainMessage();
         message.what = this.videoListDownloadWrapperChannelCallback.val$what;
         message.obj = info;
         // The callback, if present, takes the message instead of the handler. Exactly one of the
         // two receives it.
         if(this.videoListDownloadWrapperChannelCallback.val$callback != null) {
            this.videoListDownloadWrapperChannelCallback.val$callback.onRequestSucceeded(message);
         } else {
            this.videoListDownloadWrapperChannelCallback.val$handler.sendMessage(message);
         }
      }

   }
}
