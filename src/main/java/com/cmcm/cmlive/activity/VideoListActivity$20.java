package com.cmcm.cmlive.activity;

/**
 * Sets up the check-in entry views once the tab bar is built.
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
    VideoListActivity.initCheckInView(this$0);
  }
}
