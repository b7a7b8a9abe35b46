package com.cmcm.user.login.view.activity.bindphone;

final class BindPhoneAct$11 implements Runnable {
    final BindPhoneAct bindPhoneAct;

    BindPhoneAct$11(BindPhoneAct bindPhoneAct) {
        this.bindPhoneAct = bindPhoneAct;
    }

    @Override
    public final void run() {
        // Closes the loading indicator after the delayed post from onCreate.
        this.bindPhoneAct.hideLoading();
    }
}
