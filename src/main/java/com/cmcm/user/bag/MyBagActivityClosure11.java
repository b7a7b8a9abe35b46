package com.cmcm.user.bag;

import android.content.DialogInterface;

/**
 * Hands the dialog-dismiss event straight to the activity.
 */
final class MyBagActivityClosure11 implements DialogInterface.OnDismissListener {
    final MyBagActivity activity;

    MyBagActivityClosure11(MyBagActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.onInfoDialogDismissed();
    }
}
