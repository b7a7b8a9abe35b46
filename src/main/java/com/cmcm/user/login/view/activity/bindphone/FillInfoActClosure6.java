package com.cmcm.user.login.view.activity.bindphone;

import android.content.DialogInterface;

final class FillInfoActClosure6 implements DialogInterface.OnDismissListener {
    final FillInfoAct activity;

    FillInfoActClosure6(FillInfoAct activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        FillInfoAct.access$7300(this.activity);
    }
}
