/*
 * Dismiss listener that asks RechargeFragment.access$8500 with true and, if it returns true,
 * passes RechargeResult.SUCCESS to RechargeFragment.access$8600.
 */
package com.cmcm.cmlive.activity.fragment;

import android.content.DialogInterface;

final class RechargeFragmentClosure11 implements DialogInterface.OnDismissListener {
    final RechargeFragment fragment;

    RechargeFragmentClosure11(RechargeFragment rechargeFragment) {
        this.fragment = rechargeFragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        if (RechargeFragment.access$8500(this.fragment, true)) {
            RechargeFragment.access$8600(this.fragment, RechargeTipsDialog.RechargeResult.SUCCESS);
        } else if (this.fragment.resultListener != null) {
            this.fragment.resultListener.onDialogDismissed();
        }
    }
}
