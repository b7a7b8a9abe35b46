package com.cmcm.cmlive.activity;

import com.cm.common.common.AsyncActionCallback;

/**
 * Result 1 shows the message red dot, 2 hides it, and any other result is ignored.
 */
final class VideoListActivity$50
  implements AsyncActionCallback
{
  final VideoListActivity this$0;
  
  VideoListActivity$50(VideoListActivity activity)
  {
    this$0 = activity;
  }
  
  @Override
  public final void onResult(int result, Object data)
  {
    if (result == 1)
    {
      this$0.mainHandler.post(new VideoListActivity$50$1(this));
      return;
    }
    if (result == 2) {
      this$0.mainHandler.post(new VideoListActivity$50$2(this));
    }
  }
}
