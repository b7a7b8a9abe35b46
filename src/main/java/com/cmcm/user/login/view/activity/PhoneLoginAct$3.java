package com.cmcm.user.login.view.activity;

import com.cmcm.user.login.view.ui.PhoneAccPwdLayout;
import com.cmcm.user.login.view.ui.RegisterBottomButton;

/**
 * Links the phone input layout to the login button, the tip view and the country picker.
 */
final class PhoneLoginAct$3 implements PhoneAccPwdLayout.OnPhoneListener {
    final RegisterBottomButton bottomButton;
    final PhoneLoginAct activity;

    PhoneLoginAct$3(PhoneLoginAct phoneLoginAct, RegisterBottomButton registerBottomButton) {
        this.activity = phoneLoginAct;
        this.bottomButton = registerBottomButton;
    }

    @Override
    public final void onCountryCodeClick() {
        SelectCountryAct.start(this.activity, this.activity.loginFrom);
    }

    @Override
    public final void onValidChanged(boolean z) {
        this.bottomButton.setEnabled(z);
    }

    @Override
    public final void onErrorTip(int i) {
        // A value of 0 means no error; any other value is a string resource to show.
        if (i == 0) {
            this.activity.invalidTipView.hide();
        } else {
            this.activity.invalidTipView.showResText(i);
        }
    }
}
