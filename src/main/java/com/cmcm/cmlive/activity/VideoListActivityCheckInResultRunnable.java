package com.cmcm.cmlive.activity;

import com.cmcm.user.checkin.presenter.CheckInPresenter;
import com.cmcm.user.checkin.presenter.info.CheckInInfo;

/**
 * Applies a check-in info result on the main thread.
 */
final class VideoListActivityCheckInResultRunnable
  implements Runnable
{
  final VideoListActivityCheckInStatusCallback this$1;
  final int val$result;
  final Object val$data;
  
  VideoListActivityCheckInResultRunnable(VideoListActivityCheckInStatusCallback callback, int result, Object data)
  {
    this$1 = callback;
    val$result = result;
    val$data = data;
  }
  
  @Override
  public final void run()
  {
    // Drops the result once the activity is finishing or destroyed, since views may be gone.
    if ((this$1.this$0.isFinishing()) || (this$1.this$0.isDestroyed())) {
      return;
    }
    // Only a result of 1 with a CheckInInfo payload is used.
    if ((val$result != 1) || (!(val$data instanceof CheckInInfo))) {
      return;
    }
    CheckInInfo info = (CheckInInfo)val$data;
    // isSigned of 1 means already checked in; any other value counts as not signed.
    boolean signed = info.isSigned == 1;
    if (!signed)
    {
      // The streak count is stored in both branches before they split.
      this$1.this$0.checkInStreak = info.count;
      VideoListActivity.showCheckInDialog(this$1.this$0, info);
      return;
    }
    this$1.this$0.checkInStreak = info.count;
    CheckInPresenter.getInstance();
    CheckInPresenter.saveCheckInDate();
    if (this$1.this$0.activityIconImage != null) {
      this$1.this$0.activityIconImage.loadWithRetry("ic_activity_center_gift.webp", 3);
    }
    this$1.this$0.refreshCheckInRedDot();
  }
}
