package com.cmcm.user;

import android.os.Message;

/**
 * Parses the result for tab "10" and sends message 101 carrying the captured position.
 */
final class VideoListDownloadWrapperTab10ResultRunnable implements Runnable {
   final VideoListDownloadWrapperTab10Callback videoListDownloadWrapperTab10Callback;
   final Object val$object;
   final int val$actionCode;

   VideoListDownloadWrapperTab10ResultRunnable(VideoListDownloadWrapperTab10Callback callback, Object result, int resultCode) {
      this.videoListDownloadWrapperTab10Callback = callback;
      this.val$object = result;
      this.val$actionCode = resultCode;
   }

   @Override
   public final void run() {
      VideoListDownloadWrapper wrapper = this.videoListDownloadWrapperTab10Callback.this$0;
      boolean isPull = this.videoListDownloadWrapperTab10Callback.val$isPull;
      Object result = this.val$object;
      int actionCode = this.val$actionCode;
      VideoListDownloadWrapper.MsgResultInfo info = wrapper.parseMainPageResult("10", isPull, result, actionCode);
      // The handler is not null-checked here, because the caller posts this only when the handler
      // is non-null.
      Message message = this.videoListDownloadWrapperTab10Callback.val$handler.obtainMessage();
      message.what = 101;
      message.obj = info;
      info.position = this.videoListDownloadWrapperTab10Callback.val$position;
      this.videoListDownloadWrapperTab10Callback.val$handler.sendMessage(message);
   }
}
