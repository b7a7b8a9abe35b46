package com.cmcm.cmlive.activity;

/**
 * Hides the message red point on the main thread.
 */
final class VideoListActivityMessageRedDotHideRunnable
  implements Runnable
{
  final VideoListActivityMessageRedDotCallback this$1;
  
  VideoListActivityMessageRedDotHideRunnable(VideoListActivityMessageRedDotCallback callback)
  {
    this$1 = callback;
  }
  
  @Override
  public final void run()
  {
    this$1.this$0.hideMessageRedPoint();
  }
}
