package com.cmcm.user;

import android.view.View;

class TestSwitchActClosure17 implements View.OnClickListener {
    final TestSwitchAct activity;

    TestSwitchActClosure17(TestSwitchAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Deliberately triggers a NullPointerException.
        ((String) null).length();
    }
}
