package com.cmcm.cmlive.activity;

import android.view.View;

/**
 * Shows the message red dot, if its view exists.
 */
final class VideoListActivityMessageRedDotShowRunnable
  implements Runnable
{
  final VideoListActivity val$activity;
  
  VideoListActivityMessageRedDotShowRunnable(VideoListActivity activity)
  {
    val$activity = activity;
  }
  
  @Override
  public final void run()
  {
    if (val$activity.messagePointView != null) {
      // 0 is View.VISIBLE.
      val$activity.messagePointView.setVisibility(View.VISIBLE);
    }
  }
}
