package com.cmcm.cmlive.activity;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.user.recommend.presenter.BO.FollowBubbleBo;

/**
 * Hands a follow-bubble result to the main thread only on success (1) with a FollowBubbleBo
 * payload.
 */
final class VideoListActivityFollowBubbleCallback
  implements AsyncActionCallback
{
  final VideoListActivity this$0;
  
  VideoListActivityFollowBubbleCallback(VideoListActivity activity)
  {
    this$0 = activity;
  }
  
  @Override
  public final void onResult(int result, Object data)
  {
    if ((result == 1) && ((data instanceof FollowBubbleBo))) {
      this$0.mainHandler.post(new VideoListActivityFollowBubbleRunnable(this, data));
    }
  }
}
