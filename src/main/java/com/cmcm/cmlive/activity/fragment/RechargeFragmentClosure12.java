/*
 * Dismiss listener that calls RechargeFragment.access$7400 on the fragment it was built with,
 * whatever dialog closed; the dialog argument is never read.
 */
package com.cmcm.cmlive.activity.fragment;

import android.content.DialogInterface;

final class RechargeFragmentClosure12 implements DialogInterface.OnDismissListener {
    final RechargeFragment fragment;

    RechargeFragmentClosure12(RechargeFragment rechargeFragment) {
        this.fragment = rechargeFragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        RechargeFragment.access$7400(this.fragment);
    }
}
