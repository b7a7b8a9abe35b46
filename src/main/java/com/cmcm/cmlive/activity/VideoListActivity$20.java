package com.cmcm.cmlive.activity;

/**
 * Calls back into the activity from a posted task.
 */
final class VideoListActivity$20
  implements Runnable
{
  final VideoListActivity this$0;
  
  VideoListActivity$20(VideoListActivity activity)
  {
    this$0 = activity;
  }
  
  @Override
  public final void run()
  {
    VideoListActivity.access$9700(this$0);
  }
}
