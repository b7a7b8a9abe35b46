package com.cmcm.user;

import android.view.View;

class TestSwitchActCrashClickListener implements View.OnClickListener {
    final TestSwitchAct activity;

    TestSwitchActCrashClickListener(TestSwitchAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Deliberately triggers a NullPointerException.
        ((String) null).length();
    }
}
