package com.cmcm.user.login.view.activity;

import com.cmcm.user.login.view.ui.EmailAccPwdLayout;
import com.cmcm.user.login.view.ui.RegisterBottomButton;

/**
 * Links the email/password form to the register button and the inline error tip.
 */
final class EmailRegisterAct$3 implements EmailAccPwdLayout.OnEmailListener {
    final EmailRegisterAct activity;
    final RegisterBottomButton button;

    EmailRegisterAct$3(EmailRegisterAct activity, RegisterBottomButton registerBottomButton) {
        this.activity = activity;
        this.button = registerBottomButton;
    }

    @Override
    public final void onValidChanged(boolean isValid) {
        // The button can be pressed only while the form reports valid input.
        this.button.setEnabled(isValid);
    }

    @Override
    public final void onError(int errorResId) {
        // An error id of 0 means there is no error, so the tip is hidden rather than shown with
        // that id.
        if (errorResId == 0) {
            this.activity.invalidTipView.hide();
        } else {
            this.activity.invalidTipView.showResText(errorResId);
        }
    }
}
