package com.cmcm.user;

import android.os.Handler;

import com.cm.common.common.AsyncActionCallback;

/**
 * Callback for a follow-feed request of the given type.
 */
final class VideoListDownloadWrapperImplFollowFeedCallback implements AsyncActionCallback {
   final VideoListDownloadWrapperImpl this$0;
   final Handler val$handler;
   final String val$type;
   final boolean val$isPull;
   final boolean followOnly;

   VideoListDownloadWrapperImplFollowFeedCallback(VideoListDownloadWrapperImpl impl, Handler handler, String type, boolean isPull) {
      this.this$0 = impl;
      this.val$handler = handler;
      this.val$type = type;
      this.val$isPull = isPull;
      // Always true, so this path always requests follow-only parsing.
      this.followOnly = true;
   }

   @Override
   public final void onResult(int resultCode, Object result) {
      // With a null handler the result is dropped.
      if(this.val$handler != null) {
         this.val$handler.post(new VideoListDownloadWrapperImplFollowFeedResultRunnable(this, resultCode, result));
      }

   }
}
