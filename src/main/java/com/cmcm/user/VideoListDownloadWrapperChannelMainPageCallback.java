package com.cmcm.user;

import android.os.Handler;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.homepage.IDataRequestCallback;

/**
 * Callback for a main-page request keyed by a String channel id.
 */
final class VideoListDownloadWrapperChannelMainPageCallback implements AsyncActionCallback {
   final VideoListDownloadWrapper this$0;
   final Handler val$handler;
   final IDataRequestCallback val$callback;
   final String val$channelId;
   final boolean val$isPull;
   final int val$what;

   VideoListDownloadWrapperChannelMainPageCallback(VideoListDownloadWrapper wrapper, Handler handler, IDataRequestCallback callback, String channelId, boolean isPull) {
      this.this$0 = wrapper;
      this.val$handler = handler;
      this.val$callback = callback;
      this.val$channelId = channelId;
      this.val$isPull = isPull;
      // The message code is always 101.
      this.val$what = 101;
   }

   @Override
   public final void onResult(int resultCode, Object result) {
      // With a null handler the callback never hears back, including onRequestFinished.
      if(this.val$handler != null) {
         this.val$handler.post(new VideoListDownloadWrapperChannelMainPageResultRunnable(this, result, resultCode));
      }

   }
}
