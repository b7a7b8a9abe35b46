package com.cmcm.cmlive.activity;

import com.cm.common.common.AsyncActionCallback;

/**
 * Forwards the check-in result to the main handler, because the callback may arrive on another
 * thread.
 */
final class VideoListActivity$33
  implements AsyncActionCallback
{
  final VideoListActivity this$0;
  
  VideoListActivity$33(VideoListActivity activity)
  {
    this$0 = activity;
  }
  
  @Override
  public final void onResult(int result, Object data)
  {
    this$0.mainHandler.post(new VideoListActivity$33$1(this, result, data));
  }
}
