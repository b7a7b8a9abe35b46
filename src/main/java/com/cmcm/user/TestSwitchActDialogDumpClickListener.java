package com.cmcm.user;

import android.view.View;

class TestSwitchActDialogDumpClickListener implements View.OnClickListener {
    final TestSwitchAct activity;

    TestSwitchActDialogDumpClickListener(TestSwitchAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Loading is hidden by DialogDumpFinishTask after the background dump.
        this.activity.showLoading();
        new DialogDumpThread(this).start();
    }
}
