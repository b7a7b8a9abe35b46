package com.cmcm.notification;

import com.cmcm.user.login.view.ui.ActCustomTitleLayout;

/**
 * Title bar handler; only component 2 is acted on, and it behaves like the system back key.
 */
final class MainNotificationSettingAct$1 implements ActCustomTitleLayout.OnComponentClicked {
    final MainNotificationSettingAct activity;

    MainNotificationSettingAct$1(MainNotificationSettingAct mainNotificationSettingAct) {
        this.activity = mainNotificationSettingAct;
    }

    @Override
    public final void onComponentClick(byte componentId) {
        // Any other component id is ignored.
        if (componentId == (byte) 2) {
            this.activity.onBackPressed();
        }
    }
}
