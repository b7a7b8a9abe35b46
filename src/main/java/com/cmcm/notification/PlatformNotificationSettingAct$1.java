package com.cmcm.notification;

import com.cmcm.user.login.view.ui.ActCustomTitleLayout;

final class PlatformNotificationSettingAct$1 implements ActCustomTitleLayout.OnComponentClicked {
    final PlatformNotificationSettingAct activity;

    PlatformNotificationSettingAct$1(PlatformNotificationSettingAct act) {
        activity = act;
    }

    @Override
    public final void onComponentClick(byte clickType) {
        // 2 为返回按钮
        if (clickType == 2) {
            // Same behaviour as the system back key.
            activity.onBackPressed();
        }
    }
}
