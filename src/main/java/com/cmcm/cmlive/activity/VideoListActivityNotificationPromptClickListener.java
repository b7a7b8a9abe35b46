package com.cmcm.cmlive.activity;

import android.view.View;

import com.cm.crash.ServiceConfigManager;
import com.cmcm.BloodEyeApplication;
import com.cmcm.user.PushTipManager;
import com.cmcm.util.PermissionUtil;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Handles the buttons of the system-notification prompt and reports every click to the analytics
 * aspect.
 */
class VideoListActivityNotificationPromptClickListener
  implements View.OnClickListener
{
  private static final JoinPoint.StaticPart onClickStaticPart;
  final VideoListActivity this$0;
  
  static
  {
    Factory factory = new Factory("VideoListActivity.java", VideoListActivityNotificationPromptClickListener.class);
    onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.cmlive.activity.VideoListActivity$38", "android.view.View", "v", "", "void"), 2820);
  }
  
  VideoListActivityNotificationPromptClickListener(VideoListActivity activity)
  {
    this$0 = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    try
    {
      JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, view);
      // A null view skips the handling, but the click is still reported below.
      if (view != null)
      {
        try
        {
          switch (view.getId())
          {
          // OK clears the closed flag, opens the app settings so notifications can be enabled, and
          // reports event (1, 2).
          case R.id.dialog_btn_ok: 
            ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).setHasCloseCheckSystemNotification(false);
            PermissionUtil.openAppSettings(this$0);
            PushTipManager.reportPopEvent(1, 2);
            break;
          // Close sets the closed flag, adds one to the stored close count, and reports event (1,
          // 3).
          case R.id.dialog_close_iv: 
            ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).setHasCloseCheckSystemNotification(true);
            // The count defaults to 0 when unset, so the first close stores 1.
            int closeCount = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getInt("close_num_check_system_notification", 0);
            ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).setCloseNumCheckSystemNotification(closeCount + 1);
            PushTipManager.reportPopEvent(1, 3);
            break;
          default: 
            break;
          }
        }
        catch (Throwable throwable)
        {
          // The click is reported to the analytics aspect even when handling fails
          ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
          // After reporting, the original throwable propagates to the outer rethrow.
          throw throwable;
        }
      }
      ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
    }
    catch (Throwable throwable)
    {
      throw rethrow(throwable);
    }
  }
  
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    throw (T)thrown;
  }
}
