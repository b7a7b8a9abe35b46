package com.cmcm.user;

import android.widget.CompoundButton;

import com.cm.crash.ServiceConfigManager;
import com.cmcm.BloodEyeApplication;

class TestSwitchActTokenExpireCheckListener implements CompoundButton.OnCheckedChangeListener {
    final TestSwitchAct activity;

    TestSwitchActTokenExpireCheckListener(TestSwitchAct activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only persisted; the toast asks for an app restart before it takes effect.
        ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveBoolean("web_socket_token_expire", isChecked);
        TestSwitchAct.showToastMessage("kill app!");
    }
}
