/*
 * Runnable that shows the first-recharge dialog with argument 3. It does so only when the fragment
 * has a FirstRechargeManager with cloudEnabled and dialogEnabled set and
 * FirstRechargeManager.isFirstRecharge() holds.
 */
package com.torrovex.cmvideo.chat.activity;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.ServiceConfigManager;
import com.torrovex.cmvideo.chat.gift_v2.FirstRechargeManager;

final class ChatFraWatchLiveClosure63 implements Runnable
{
    final ChatFraWatchLive fragment;

    ChatFraWatchLiveClosure63(final ChatFraWatchLive fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (fragment.firstRechargeManager != null) {
            final FirstRechargeManager gs = fragment.firstRechargeManager;
            if (gs.cloudEnabled && FirstRechargeManager.isFirstRecharge() && gs.dialogEnabled) {
                // The flag is cleared in memory and saved as firstcharge_dialog_show=false before
                // the dialog is shown, so later runs skip it.
                gs.dialogEnabled = false;
                ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveBoolean("firstcharge_dialog_show", false);
                gs.showFirstRechargeDialog(3);
            }
        }
    }
}
