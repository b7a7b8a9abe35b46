package com.cmcm.user.login.view.activity;

import com.cmcm.user.login.view.ui.TitleLayout;

/**
 * Title bar listener; back runs the activity's back handling, which includes its tracking.
 */
final class PhoneLoginAct$2 implements TitleLayout.TitleClickListener {
    final PhoneLoginAct activity;

    PhoneLoginAct$2(PhoneLoginAct phoneLoginAct) {
        this.activity = phoneLoginAct;
    }

    @Override
    public final void onRightClick() {
    }

    @Override
    public final void onBackClick() {
        this.activity.onBackPressed();
    }
}
