package com.cmcm.user;

import android.os.Handler;
import android.os.Message;

import com.cm.common.common.AsyncActionCallback;

/**
 * Callback for the feed page of tab "10". It reports through message 102.
 */
final class VideoListDownloadWrapper$19 implements AsyncActionCallback {
   final VideoListDownloadWrapper this$0;
   final Handler val$handler;
   final int val$mode;
   final boolean val$isLocalLanguage;

   VideoListDownloadWrapper$19(VideoListDownloadWrapper wrapper, Handler handler, int mode) {
      this.this$0 = wrapper;
      this.val$handler = handler;
      this.val$mode = mode;
      // This field is always false and is not read here.
      this.val$isLocalLanguage = false;
   }

   @Override
   public final void onResult(int resultCode, Object result) {
      if(this.val$handler != null) {
         this.val$handler.post(new Runnable() {
            @Override
            public final void run() {
               if(VideoListDownloadWrapper$19.this.val$handler != null) {
                  // Only mode 1 sets the boolean flag. Every other mode, including 0, passes
                  // false. The final argument is always 1.
                  VideoListDownloadWrapper.MsgResultInfo info = VideoListDownloadWrapper$19.this.this$0.parseFeedPage(resultCode, result, "10", VideoListDownloadWrapper$19.this.val$mode == 1, 1);
                  Message message = VideoListDownloadWrapper$19.this.val$handler.obtainMessage();
                  message.what = 102;
                  message.obj = info;
                  VideoListDownloadWrapper$19.this.val$handler.sendMessage(message);
               }

            }
         });
      }

   }
}
