package com.cmcm.user;

import android.view.View;

class TestSwitchActActivityDumpClickListener implements View.OnClickListener {
    final TestSwitchAct activity;

    TestSwitchActActivityDumpClickListener(TestSwitchAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Loading shows first; ActivityDumpThread hides it when the dump ends.
        this.activity.showLoading();
        new ActivityDumpThread(this, "TestSwitch_genAct").start();
    }
}
