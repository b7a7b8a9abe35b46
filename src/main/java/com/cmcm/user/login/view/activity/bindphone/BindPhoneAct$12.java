package com.cmcm.user.login.view.activity.bindphone;

import com.cmcm.user.login.view.ui.IdentifyingCodeView;

/**
 * 验证码输入完成
 */
final class BindPhoneAct$12 implements IdentifyingCodeView.InputCompleteListener {
    final BindPhoneAct bindPhoneAct;

    BindPhoneAct$12(BindPhoneAct bindPhoneAct) {
        this.bindPhoneAct = bindPhoneAct;
    }

    @Override
    public final void onInputComplete() {
        // Submits the code as soon as the last digit is entered, with no separate button.
        BindPhoneAct.access$7300(this.bindPhoneAct);
    }
}
