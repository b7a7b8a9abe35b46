package com.cmcm.cmlive.activity;

import com.cmcm.user.task.DailyCheckInDialog;
import android.view.View;

/**
 * Resets the check-in state on dismiss, then updates the activity icon based on the dialog's
 * outcome.
 */
final class VideoListActivityCheckInDismissListener
  implements DailyCheckInDialog.OnDismissListener
{
  final VideoListActivity val$activity;
  
  VideoListActivityCheckInDismissListener(VideoListActivity activity)
  {
    val$activity = activity;
  }
  
  @Override
  public final void onDialogDismissed(boolean checkedIn, boolean showGift)
  {
    val$activity.dailyCheckInDialog = null;
    // activityBgImage is used without its own null check; it is assumed to exist whenever
    // activityIconImage does.
    if ((val$activity.activityIconImage != null) && (!checkedIn) && (showGift))
    {
      val$activity.activityBgImage.setVisibility(View.VISIBLE);
      val$activity.activityIconImage.loadWithRetry("ic_activity_center_gift.webp", 3);
      VideoListActivity.playActivityIconAnim(val$activity);
    }
    // After a check-in, the icon shows the gift image and the red dot is refreshed.
    if ((val$activity.activityIconImage != null) && (checkedIn))
    {
      val$activity.activityIconImage.loadWithRetry("ic_activity_center_gift.webp", 3);
      val$activity.refreshCheckInRedDot();
    }
  }
}
