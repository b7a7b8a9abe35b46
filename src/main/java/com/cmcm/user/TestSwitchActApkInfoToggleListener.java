package com.cmcm.user;

import android.view.View;

class TestSwitchActApkInfoToggleListener implements View.OnClickListener {
    final TestSwitchAct activity;

    TestSwitchActApkInfoToggleListener(TestSwitchAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Visibility values are View.VISIBLE (0) and View.GONE (8); any non-visible state,
        // including INVISIBLE, becomes visible.
        if (this.activity.apkInfoTv.getVisibility() != View.VISIBLE) {
            this.activity.apkInfoTv.setVisibility(View.VISIBLE);
        } else {
            this.activity.apkInfoTv.setVisibility(View.GONE);
        }
    }
}
