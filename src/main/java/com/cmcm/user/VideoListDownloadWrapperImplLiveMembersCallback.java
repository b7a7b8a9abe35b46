package com.cmcm.user;

import android.os.Handler;

import com.cm.common.common.AsyncActionCallback;

/**
 * Callback for a live-members request.
 */
final class VideoListDownloadWrapperImplLiveMembersCallback implements AsyncActionCallback {
   final VideoListDownloadWrapperImpl this$0;
   final Handler val$handler;
   final boolean val$isPull;
   final String val$category;
   final int val$what;

   VideoListDownloadWrapperImplLiveMembersCallback(VideoListDownloadWrapperImpl impl, Handler handler, boolean isPull, String category) {
      this.this$0 = impl;
      this.val$handler = handler;
      this.val$isPull = isPull;
      this.val$category = category;
      // The message code is always 1.
      this.val$what = 1;
   }

   @Override
   public final void onResult(int resultCode, Object result) {
      // Parsing is posted to the handler's thread, and nothing is sent when the handler is null.
      if(this.val$handler != null) {
         this.val$handler.post(new VideoListDownloadWrapperImplLiveMembersResultRunnable(this, result, resultCode));
      }

   }
}
