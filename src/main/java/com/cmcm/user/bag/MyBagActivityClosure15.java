/*
 * Forwards the cash dialog's confirm to the activity's cash helper and its dismissal to the
 * activity itself.
 */
package com.cmcm.user.bag;

import com.cmcm.user.dialog.CashDialog;

final class MyBagActivityClosure15 implements CashDialog.CashDialogCallBack {
    final MyBagActivity activity;

    MyBagActivityClosure15(MyBagActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        activity.cashHelper.onCashConfirmed();
    }

    @Override
    public void onDismissed() {
        activity.onCashDialogDismissed();
    }
}
