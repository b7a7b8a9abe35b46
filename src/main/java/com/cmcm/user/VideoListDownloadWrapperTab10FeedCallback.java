package com.cmcm.user;

import android.os.Handler;
import android.os.Message;

import com.cm.common.common.AsyncActionCallback;

/**
 * Callback for the feed page of tab "10". It reports through message 102.
 */
final class VideoListDownloadWrapperTab10FeedCallback implements AsyncActionCallback {
   final VideoListDownloadWrapper this$0;
   final Handler val$handler;
   final int val$mode;
   final boolean isLocalLanguage;

   VideoListDownloadWrapperTab10FeedCallback(VideoListDownloadWrapper wrapper, Handler handler, int mode) {
      this.this$0 = wrapper;
      this.val$handler = handler;
      this.val$mode = mode;
      // This field is always false and is not read here.
      this.isLocalLanguage = false;
   }

   @Override
   public final void onResult(int resultCode, Object result) {
      if(this.val$handler != null) {
         this.val$handler.post(new Runnable() {
            @Override
            public final void run() {
               if(VideoListDownloadWrapperTab10FeedCallback.this.val$handler != null) {
                  // Only mode 1 sets the boolean flag. Every other mode, including 0, passes
                  // false. The final argument is always 1.
                  VideoListDownloadWrapper.MsgResultInfo info = VideoListDownloadWrapperTab10FeedCallback.this.this$0.parseFeedPage(resultCode, result, "10", VideoListDownloadWrapperTab10FeedCallback.this.val$mode == 1, 1);
                  Message message = VideoListDownloadWrapperTab10FeedCallback.this.val$handler.obtainMessage();
                  message.what = 102;
                  message.obj = info;
                  VideoListDownloadWrapperTab10FeedCallback.this.val$handler.sendMessage(message);
               }

            }
         });
      }

   }
}
