package com.cmcm.cmlive.activity;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.user.checkin.presenter.CheckInPresenter;
import com.cmcm.user.checkin.presenter.info.CheckInInfo;
import com.cmcm.user.task.DailyCheckInCountDownCallBack;
import com.ralviria.recordlib.service.util.LogHelper;

/**
 * When the AR check-in countdown ends, fetches fresh check-in info and pushes it into the open
 * dialog.
 */
final class VideoListActivityCheckInCountDownCallback
  implements DailyCheckInCountDownCallBack
{
  final VideoListActivity val$activity;
  
  VideoListActivityCheckInCountDownCallback(VideoListActivity activity)
  {
    val$activity = activity;
  }
  
  @Override
  public final void onCountDown()
  {
    CheckInPresenter.getInstance().loadStatus(new AsyncActionCallback()
    {
      @Override
      public final void onResult(final int result, final Object data)
      {
        // The result is handled on the main handler, because the dialog and activity must be
        // touched on the UI thread.
        val$activity.mainHandler.post(new Runnable()
        {
          @Override
          public final void run()
          {
            // Skips the update unless the activity is alive, the result is 1 with a CheckInInfo,
            // and the dialog still exists.
            if ((!val$activity.isFinishing()) && (!val$activity.isDestroyed()) && (result == 1) && ((data instanceof CheckInInfo)) && (val$activity.dailyCheckInDialogForAR != null))
            {
              val$activity.dailyCheckInDialogForAR.bindInfo((CheckInInfo)data);
              LogHelper.d("showCheckInARDialog", "update data");
              CheckInPresenter.getInstance();
              CheckInPresenter.saveDialogShowDate();
            }
          }
        });
      }
    });
  }
}
