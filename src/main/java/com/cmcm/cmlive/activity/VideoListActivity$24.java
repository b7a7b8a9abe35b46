package com.cmcm.cmlive.activity;

/**
 * Shows the message red dot, if its view exists.
 */
final class VideoListActivity$24
  implements Runnable
{
  final VideoListActivity val$activity;
  
  VideoListActivity$24(VideoListActivity activity)
  {
    val$activity = activity;
  }
  
  @Override
  public final void run()
  {
    if (val$activity.messagePointView != null) {
      // 0 is View.VISIBLE.
      val$activity.messagePointView.setVisibility(0);
    }
  }
}
