package com.cmcm.user.login.view.activity.bindphone;

final class BindPhoneAct$3 implements Runnable {
    final BindPhoneAct bindPhoneAct;

    BindPhoneAct$3(BindPhoneAct bindPhoneAct) {
        this.bindPhoneAct = bindPhoneAct;
    }

    @Override
    public final void run() {
        // Third-party accounts, which still need a password, go to SetPwdAct, carrying the page type on; this
        // page finishes without a result.
        if (this.bindPhoneAct.mAccountInfo.loginType.valid) {
            BindPhoneAct bindPhoneAct = this.bindPhoneAct;
            SetPwdAct.start(bindPhoneAct, bindPhoneAct.mLoginType != 1 ? 2 : 1);
            this.bindPhoneAct.finish();
            return;
        }
        // -1 is RESULT_OK for callers of startForResult.
        this.bindPhoneAct.setResult(-1);
        this.bindPhoneAct.finish();
    }
}
