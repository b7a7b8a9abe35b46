package com.cmcm.user;

import android.os.Handler;

import com.cm.common.common.AsyncActionCallback;

/**
 * Callback for an interest-list request.
 */
final class VideoListDownloadWrapperImplInterestCallback implements AsyncActionCallback {
   final VideoListDownloadWrapperImpl this$0;
   final Handler val$handler;
   final boolean val$isPull;
   final int val$what;

   VideoListDownloadWrapperImplInterestCallback(VideoListDownloadWrapperImpl impl, Handler handler, boolean isPull) {
      this.this$0 = impl;
      this.val$handler = handler;
      this.val$isPull = isPull;
      // The message code is always 2147.
      this.val$what = 2147;
   }

   @Override
   public final void onResult(int resultCode, Object result) {
      // Nothing is posted if the handler is null.
      if(this.val$handler != null) {
         this.val$handler.post(new VideoListDownloadWrapperImplInterestResultRunnable(this, result, resultCode));
      }

   }
}
