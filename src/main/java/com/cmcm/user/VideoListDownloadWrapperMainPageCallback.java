package com.cmcm.user;

import android.os.Handler;

import com.cm.common.common.AsyncActionCallback;

/**
 * Callback for a main-page request whose pull flag is always false and whose position is always
 * 10.
 */
final class VideoListDownloadWrapperMainPageCallback implements AsyncActionCallback {
   final VideoListDownloadWrapper this$0;
   final Handler val$handler;
   final IActivityLifeCallBack val$back;
   final int val$tabId;
   final boolean val$isPull;
   final int val$position;

   VideoListDownloadWrapperMainPageCallback(VideoListDownloadWrapper wrapper, Handler handler, IActivityLifeCallBack back, int tabId) {
      this.this$0 = wrapper;
      this.val$handler = handler;
      this.val$back = back;
      this.val$tabId = tabId;
      this.val$isPull = false;
      this.val$position = 10;
   }

   @Override
   public final void onResult(int resultCode, Object result) {
      // With no lifecycle callback the result is always delivered. With one, it is delivered only
      // while isActive() is true.
      if(this.val$handler != null && (this.val$back == null || this.val$back != null && this.val$back.isActive())) {
         this.val$handler.post(new VideoListDownloadWrapperMainPageResultRunnable(this, result, resultCode));
      }

   }
}
