package com.cmcm.user.login.view.activity.bindphone;

import com.cmcm.live.utils.Commons;
import com.cmcm.user.login.view.activity.SelectCountryAct;
import com.cmcm.user.login.view.ui.PhoneAccPwdLayout;

/**
 * 输入框监听
 */
final class BindPhoneAct$10 implements PhoneAccPwdLayout.OnPhoneListener {
    final BindPhoneAct bindPhoneAct;

    BindPhoneAct$10(BindPhoneAct bindPhoneAct) {
        this.bindPhoneAct = bindPhoneAct;
    }

    @Override
    public final void onErrorTip(int i) {
        // 0 means no error; any other value is a string resource id.
        if (i == 0) {
            this.bindPhoneAct.mInvalidTipView.hide();
        } else {
            this.bindPhoneAct.mInvalidTipView.showResText(i);
        }
    }

    @Override
    public final void onValidChanged(boolean z) {
        this.bindPhoneAct.mCodeButton.setEnabled(z);
    }

    @Override
    public final void onCountryCodeClick() {
        // Shares the page debounce timestamp, so this tap also blocks other guarded taps for a
        // short time.
        if (!Commons.checkValue(this.bindPhoneAct.elapsedTime)) {
            this.bindPhoneAct.elapsedTime = System.currentTimeMillis();
            BindPhoneAct bindPhoneAct = this.bindPhoneAct;
            SelectCountryAct.start(bindPhoneAct, bindPhoneAct.mLoginType);
        }
    }
}
