package com.cmcm.user;

import com.cmcm.BloodEyeApplication;
import com.cmcm.user.account.AccountActionUtil;
import com.cmcm.util.FacebookHelper;
import com.cmcm.util.UaHelper;
import com.torrovex.cmvideo.chat.activity.LevelUpMsgBean;

/**
 * Applies a level-up: it updates the account, logs it to analytics, and shows the dialog if the
 * page is still alive.
 */
final class AnchorActLevelUpRunnable implements Runnable {
    final AnchorAct activity;
    final LevelUpMsgBean bean;

    AnchorActLevelUpRunnable(final AnchorAct activity, final LevelUpMsgBean bean) {
        this.activity = activity;
        this.bean = bean;
    }

    @Override
    public final void run() {
        AccountActionUtil.updateAccountLevel(bean.level, bean.curExp, bean.levelStartExp, bean.nextExp, "");
        FacebookHelper.getInstance().logLevelAchieved(bean.level);
        BloodEyeApplication.getInstance().getApplicationContext();
        UaHelper.getInstance().onLevelUp(bean.level);
        // The dialog is shown only when the activity is alive and the dialog manager exists.
        if (!this.activity.destroyed && !this.activity.isFinishing() && !this.activity.isDestroyed() && this.activity.levelUpDialogsManager != null) {
            this.activity.levelUpDialogsManager.showLevelUp(bean);
        }
    }
}
