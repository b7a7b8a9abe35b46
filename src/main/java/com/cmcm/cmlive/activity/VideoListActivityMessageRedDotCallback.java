package com.cmcm.cmlive.activity;

import com.cm.common.common.AsyncActionCallback;

/**
 * Result 1 shows the message red dot, 2 hides it, and any other result is ignored.
 */
final class VideoListActivityMessageRedDotCallback
  implements AsyncActionCallback
{
  final VideoListActivity this$0;
  
  VideoListActivityMessageRedDotCallback(VideoListActivity activity)
  {
    this$0 = activity;
  }
  
  @Override
  public final void onResult(int result, Object data)
  {
    if (result == 1)
    {
      this$0.mainHandler.post(new VideoListActivityMessageRedDotQueueRunnable(this));
      return;
    }
    if (result == 2) {
      this$0.mainHandler.post(new VideoListActivityMessageRedDotHideRunnable(this));
    }
  }
}
