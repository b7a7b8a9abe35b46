package com.cmcm.cmlive.activity;

/**
 * Hides the message red point on the main thread.
 */
final class VideoListActivity$50$2
  implements Runnable
{
  final VideoListActivity$50 this$1;
  
  VideoListActivity$50$2(VideoListActivity$50 callback)
  {
    this$1 = callback;
  }
  
  @Override
  public final void run()
  {
    this$1.this$0.hideMessageRedPoint();
  }
}
