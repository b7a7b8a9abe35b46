package com.cmcm.user;

import android.os.Handler;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.homepage.IDataRequestCallback;

/**
 * Callback for a channel list request that is parsed by parseChannelResult.
 */
final class VideoListDownloadWrapperChannelCallback implements AsyncActionCallback {
   final VideoListDownloadWrapper this$0;
   final Handler val$handler;
   final boolean val$isPull;
   final IDataRequestCallback val$callback;
   final String val$channelId;
   final int val$what;

   VideoListDownloadWrapperChannelCallback(VideoListDownloadWrapper wrapper, Handler handler, boolean isPull, IDataRequestCallback callback, String channelId) {
      this.this$0 = wrapper;
      this.val$handler = handler;
      this.val$isPull = isPull;
      this.val$callback = callback;
      this.val$channelId = channelId;
      // The message code is always 101, whatever the caller.
      this.val$what = 101;
   }

   @Override
   public final void onResult(int resultCode, Object result) {
      // With a null handler nothing is posted, and the IDataRequestCallback is never told the
      // request ended.
      if(this.val$handler != null) {
         this.val$handler.post(new VideoListDownloadWrapperChannelResultRunnable(this, result, resultCode));
      }

   }
}
