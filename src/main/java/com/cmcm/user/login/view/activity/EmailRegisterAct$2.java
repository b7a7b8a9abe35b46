package com.cmcm.user.login.view.activity;

import com.cmcm.user.login.view.ui.TitleLayout;

/**
 * Title bar listener. Back goes through onBackPressed so the back tracking also runs. The right
 * button is hidden and does nothing.
 */
final class EmailRegisterAct$2 implements TitleLayout.TitleClickListener {
    final EmailRegisterAct activity;

    EmailRegisterAct$2(EmailRegisterAct activity) {
        this.activity = activity;
    }

    @Override
    public final void onBackClick() {
        this.activity.onBackPressed();
    }

    @Override
    public final void onRightClick() {
    }
}
