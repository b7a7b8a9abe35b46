package com.cmcm.user;

import android.os.Handler;

import com.cm.common.common.AsyncActionCallback;

/**
 * Callback for main-page tab "10".
 */
final class VideoListDownloadWrapperTab10Callback implements AsyncActionCallback {
   final VideoListDownloadWrapper this$0;
   final Handler val$handler;
   final boolean val$isPull;
   final int val$position;

   VideoListDownloadWrapperTab10Callback(VideoListDownloadWrapper wrapper, Handler handler, boolean isPull, int position) {
      this.this$0 = wrapper;
      this.val$handler = handler;
      // The isPull argument marks a pull refresh rather than a load-more page.
      this.val$isPull = isPull;
      this.val$position = position;
   }

   @Override
   public final void onResult(int resultCode, Object result) {
      // With a null handler the result is dropped without notice.
      if(this.val$handler != null) {
         this.val$handler.post(new VideoListDownloadWrapperTab10ResultRunnable(this, result, resultCode));
      }

   }
}
