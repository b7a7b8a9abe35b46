package com.cmcm.user.login.view.activity.bindphone;

import android.content.DialogInterface;

/**
 * Dismissing the dialog runs the same activity call as the click listener, so both paths lead to
 * one outcome.
 */
final class BindPhoneActClosure8 implements android.content.DialogInterface.OnDismissListener {
    final BindPhoneAct act;

    BindPhoneActClosure8(BindPhoneAct act) {
        this.act = act;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        BindPhoneAct.access$7100(this.act);
    }
}
