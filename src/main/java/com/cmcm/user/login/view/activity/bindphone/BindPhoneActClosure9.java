package com.cmcm.user.login.view.activity.bindphone;

import com.cmcm.user.login.presenter.util.LoginReportUtil;
import com.cmcm.user.login.view.ui.TitleLayout;

final class BindPhoneActClosure9 implements TitleLayout.TitleClickListener {
    final BindPhoneAct activity;

    BindPhoneActClosure9(BindPhoneAct activity) {
        this.activity = activity;
    }

    @Override
    public final void onBackClick() {
        // Reporting needs the account type, so it is skipped when no account info is set; closing
        // still happens.
        if (this.activity.mAccountInfo != null) {
            String str = "";
            // A loginType of 1 reports 1 and any other value reports 2; the fourth argument 2
            // marks the back button.
            LoginReportUtil.report(1, this.activity.mLoginType == 1 ? 1 : 2, LoginReportUtil.getLoginTypeValue(this.activity.mAccountInfo.loginType), 2, str);
        }
        this.activity.onClose();
    }

    @Override
    public final void onRightClick() {
        if (this.activity.mAccountInfo != null) {
            String str = "";
            // Same report as the back button, but the fourth argument 1 marks the right-hand
            // button.
            LoginReportUtil.report(1, this.activity.mLoginType == 1 ? 1 : 2, LoginReportUtil.getLoginTypeValue(this.activity.mAccountInfo.loginType), 1, str);
        }
        this.activity.onClose();
    }
}
