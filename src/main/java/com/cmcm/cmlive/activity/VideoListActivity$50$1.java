package com.cmcm.cmlive.activity;

/**
 * Queues the red-dot display for users who are not new.
 */
final class VideoListActivity$50$1
  implements Runnable
{
  final VideoListActivity$50 this$1;
  
  VideoListActivity$50$1(VideoListActivity$50 callback)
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
      activity.mainHandler.post(new VideoListActivity$24(activity));
    }
  }
}
