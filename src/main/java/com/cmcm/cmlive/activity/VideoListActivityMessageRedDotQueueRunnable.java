package com.cmcm.cmlive.activity;

/**
 * Queues the red-dot display for users who are not new.
 */
final class VideoListActivityMessageRedDotQueueRunnable
  implements Runnable
{
  final VideoListActivityMessageRedDotCallback this$1;
  
  VideoListActivityMessageRedDotQueueRunnable(VideoListActivityMessageRedDotCallback callback)
  {
    this$1 = callback;
  }
  
  @Override
  public final void run()
  {
    if (!VideoListActivity.isNewUser())
    {
      VideoListActivity activity = this$1.this$0;
      // Posts again rather than showing directly, so the red dot is shown on a later main-loop
      // pass.
      activity.mainHandler.post(new VideoListActivityMessageRedDotShowRunnable(activity));
    }
  }
}
