package com.cmcm.user.dialog;

import android.app.Dialog;
import android.view.View;

import com.cmcm.user.login.presenter.util.LoginReportUtil;

/**
 * Dismisses the dialog, then sends the login report with arguments 1 and 4.
 */
final class DialogUtilsPhoneLoginBreakOkClickListener implements View.OnClickListener {
    final Dialog dialog;
    @Override
    public void onClick(View v) {
        dialog.dismiss();
        LoginReportUtil.report(1, 4);
    }

    DialogUtilsPhoneLoginBreakOkClickListener(Dialog dialog) {
        this.dialog = dialog;
    }
}
