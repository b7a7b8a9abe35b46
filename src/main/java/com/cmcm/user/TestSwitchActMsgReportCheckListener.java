package com.cmcm.user;

import android.widget.CompoundButton;

import com.cm.crash.ServiceConfigManager;
import com.cmcm.BloodEyeApplication;

class TestSwitchActMsgReportCheckListener implements CompoundButton.OnCheckedChangeListener {
    final TestSwitchAct activity;

    TestSwitchActMsgReportCheckListener(TestSwitchAct activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Saved at once; this toast, unlike the others, asks for no restart.
        ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveBoolean("rongyun_msg_report", isChecked);
        TestSwitchAct.showToastMessage("OK");
    }
}
