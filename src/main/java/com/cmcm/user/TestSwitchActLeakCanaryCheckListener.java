package com.cmcm.user;

import android.widget.CompoundButton;

import com.cm.crash.ServiceConfigManager;
import com.cmcm.BloodEyeApplication;

class TestSwitchActLeakCanaryCheckListener implements CompoundButton.OnCheckedChangeListener {
    final TestSwitchAct activity;

    TestSwitchActLeakCanaryCheckListener(TestSwitchAct activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The flag is only saved; the toast asks for an app restart to apply it.
        ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveBoolean("leak_canary_switch", isChecked);
        TestSwitchAct.showToastMessage("kill app!");
    }
}
