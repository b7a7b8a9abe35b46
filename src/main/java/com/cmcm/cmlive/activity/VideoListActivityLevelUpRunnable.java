package com.cmcm.cmlive.activity;

import com.cmcm.BloodEyeApplication;
import com.cmcm.user.account.AccountActionUtil;
import com.cmcm.util.FacebookHelper;
import com.cmcm.util.UaHelper;
import com.torrovex.cmvideo.chat.activity.LevelUpMsgBean;

/**
 * Records a level-up, reports it to the trackers, then shows the level-up dialog if the activity
 * can still host one.
 */
final class VideoListActivityLevelUpRunnable
  implements Runnable
{
  final VideoListActivity this$0;
  final LevelUpMsgBean val$bean;
  
  VideoListActivityLevelUpRunnable(VideoListActivity activity, LevelUpMsgBean bean)
  {
    this$0 = activity;
    val$bean = bean;
  }
  
  @Override
  public final void run()
  {
    AccountActionUtil.updateAccountLevel(val$bean.level, val$bean.curExp, val$bean.levelStartExp, val$bean.nextExp, "");
    FacebookHelper.getInstance();
    FacebookHelper.logLevelAchieved(val$bean.level);
    BloodEyeApplication.getInstance().getApplicationContext();
    UaHelper.getInstance();
    UaHelper.onLevelUp(val$bean.level);
    // Level info and tracking happen even when the activity is going away; only the dialog needs a
    // live activity and a manager.
    if (!(this$0.destroyed) && !(this$0.isFinishing()) && !(this$0.isDestroyed()) && (this$0.levelUpDialogsManager != null)) {
      this$0.levelUpDialogsManager.showLevelUp(val$bean);
    }
  }
}
