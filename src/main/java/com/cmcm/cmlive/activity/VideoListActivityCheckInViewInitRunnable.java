package com.cmcm.cmlive.activity;

/**
 * Sets up the check-in entry views once the tab bar is built.
 */
final class VideoListActivityCheckInViewInitRunnable
  implements Runnable
{
  final VideoListActivity this$0;
  
  VideoListActivityCheckInViewInitRunnable(VideoListActivity activity)
  {
    this$0 = activity;
  }
  
  @Override
  public final void run()
  {
    VideoListActivity.initCheckInView(this$0);
  }
}
