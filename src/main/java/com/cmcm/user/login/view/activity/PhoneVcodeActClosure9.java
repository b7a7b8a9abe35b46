package com.cmcm.user.login.view.activity;

import com.cmcm.user.login.presenter.util.LoginReportUtil;
import com.cmcm.user.login.view.ui.ThirdLoginLayout;

/**
 * Third-party login buttons; each starts its login first, then reports the click and the phone
 * step.
 */
final class PhoneVcodeActClosure9 implements ThirdLoginLayout.OnLoginListener {
    final PhoneVcodeAct activity;

    PhoneVcodeActClosure9(PhoneVcodeAct act) {
        this.activity = act;
    }

    @Override
    public final void onFacebookClick() {
        // Login type 101 here matches the second dialog button in the failure dialog.
        this.activity.startLogin(101);
        LoginReportUtil.reportLoginClick(17, 1);
        LoginReportUtil.reportPhoneStep(1, 17, "");
    }

    @Override
    public final void onTwitterClick() {
        this.activity.startLogin(103);
        LoginReportUtil.reportLoginClick(18, 1);
        LoginReportUtil.reportPhoneStep(1, 18, "");
    }

    @Override
    public final void onInstagramClick() {
        this.activity.startLogin(102);
        LoginReportUtil.reportLoginClick(16, 1);
        LoginReportUtil.reportPhoneStep(1, 16, "");
    }

    @Override
    public final void onTitleClick() {
        // A title click is only reported and starts no login.
        LoginReportUtil.reportPhoneStep(1, 7, "");
    }
}
