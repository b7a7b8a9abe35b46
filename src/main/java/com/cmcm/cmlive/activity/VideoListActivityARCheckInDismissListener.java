package com.cmcm.cmlive.activity;

import com.cmcm.user.task.DailyCheckInDialog;
import android.view.View;

/**
 * Same handling as the other check-in dismiss listener, but it starts with a different activity
 * step.
 */
final class VideoListActivityARCheckInDismissListener
  implements DailyCheckInDialog.OnDismissListener
{
  final VideoListActivity val$activity;
  
  VideoListActivityARCheckInDismissListener(VideoListActivity activity)
  {
    val$activity = activity;
  }
  
  @Override
  public final void onDialogDismissed(boolean checkedIn, boolean showGift)
  {
    val$activity.dailyCheckInDialogForAR = null;
    // activityBgImage is used without its own null check; it is assumed to exist whenever
    // activityIconImage does.
    if ((val$activity.activityIconImage != null) && (!checkedIn) && (showGift))
    {
      val$activity.activityBgImage.setVisibility(View.VISIBLE);
      val$activity.activityIconImage.loadWithRetry("ic_activity_center_gift.webp", 3);
      VideoListActivity.playActivityIconAnim(val$activity);
    }
    if ((val$activity.activityIconImage != null) && (checkedIn))
    {
      val$activity.activityIconImage.loadWithRetry("ic_activity_center_gift.webp", 3);
      val$activity.refreshCheckInRedDot();
    }
  }
}
