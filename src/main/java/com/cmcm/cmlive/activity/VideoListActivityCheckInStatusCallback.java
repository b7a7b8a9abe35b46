package com.cmcm.cmlive.activity;

import com.cm.common.common.AsyncActionCallback;

/**
 * Forwards the check-in result to the main handler, because the callback may arrive on another
 * thread.
 */
final class VideoListActivityCheckInStatusCallback
  implements AsyncActionCallback
{
  final VideoListActivity this$0;
  
  VideoListActivityCheckInStatusCallback(VideoListActivity activity)
  {
    this$0 = activity;
  }
  
  @Override
  public final void onResult(int result, Object data)
  {
    this$0.mainHandler.post(new VideoListActivityCheckInResultRunnable(this, result, data));
  }
}
