/*
 * Runnable that, when built with success true, sets the account's recharge status to 0 and hides
 * the first-recharge banner; with false it does nothing.
 */
package com.cmcm.cmlive.activity.fragment;

import com.cmcm.user.account.AccountManager;

final class RechargeFragmentClosure6 implements Runnable {
    final boolean success;
    final RechargeFragment fragment;
    /**
     * This is fixed at true, so only success decides whether run acts.
     */
    final boolean hideBanner = true;

    RechargeFragmentClosure6(RechargeFragment rechargeFragment, boolean z) {
        this.fragment = rechargeFragment;
        this.success = z;
    }

    @Override
    public final void run() {
        if (this.success && this.hideBanner) {
            AccountManager.getInstance().setRechargeStatus(0);
            this.fragment.hideFirstRechargeBanner();
        }
    }
}
