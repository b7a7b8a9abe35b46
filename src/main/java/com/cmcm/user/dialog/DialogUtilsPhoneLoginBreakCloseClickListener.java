package com.cmcm.user.dialog;

import android.app.Dialog;
import android.view.View;

import com.cmcm.user.login.presenter.util.LoginReportUtil;

/**
 * Dismisses the dialog, then sends the login report with arguments 1 and 3.
 */
final class DialogUtilsPhoneLoginBreakCloseClickListener implements  View.OnClickListener{
    final Dialog dialog;
    @Override
    public void onClick(View v) {
        dialog.dismiss();
        LoginReportUtil.report(1, 3);
    }
    DialogUtilsPhoneLoginBreakCloseClickListener(Dialog dialog) {
        this.dialog = dialog;
    }
}
