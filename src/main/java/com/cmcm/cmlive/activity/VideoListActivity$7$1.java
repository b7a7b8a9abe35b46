/*
 * Runnable posted by VideoListActivity$7 that copies the first-recharge status and first total
 * gold from a UserOptionalMessage.Result into the AccountManager singleton.
 */
package com.cmcm.cmlive.activity;

import com.cmcm.user.UserOptionalMessage;
import com.cmcm.user.account.AccountManager;

final class VideoListActivity$7$1 implements Runnable {
    final VideoListActivity$7 this$1;
    final Object resultData;

    VideoListActivity$7$1(VideoListActivity$7 videoListActivity$7, Object obj) {
        this.this$1 = videoListActivity$7;
        this.resultData = obj;
    }

    @Override
    public final void run() {
        UserOptionalMessage.Result result = (UserOptionalMessage.Result) this.resultData;
        // A null result leaves AccountManager unchanged.
        if (result != null) {
            AccountManager.getInstance().setRechargeStatus(result.firstRecharge);
            AccountManager manager = AccountManager.getInstance();
            int firstTotalGold = result.firstTotalGold;
            // firstTotalGold is written while holding the manager's monitor, so code that
            // synchronizes on the same manager sees a complete update.
            synchronized (manager) {
                manager.optionalInfo.firstTotalGold = firstTotalGold;
            }
        }
    }
}
