package com.cmcm.user.login.view.activity.bindphone;

import com.cm.common.common.AsyncActionCallback;

final class BindPhoneAct$2 implements AsyncActionCallback {
    final BindPhoneAct bindPhoneAct;

    BindPhoneAct$2(BindPhoneAct bindPhoneAct) {
        this.bindPhoneAct = bindPhoneAct;
    }

    /**
     * The bind report result is ignored; the binding counts as done from the bindMobile result
     * alone.
     */
    @Override
    public final void onResult(int i, Object obj) {
    }
}
