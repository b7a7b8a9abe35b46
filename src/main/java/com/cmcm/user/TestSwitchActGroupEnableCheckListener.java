package com.cmcm.user;

import android.widget.CompoundButton;

import com.calvatra.imutil.CMIMCalvatraClient;

class TestSwitchActGroupEnableCheckListener implements CompoundButton.OnCheckedChangeListener {
    final TestSwitchAct activity;

    TestSwitchActGroupEnableCheckListener(TestSwitchAct activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The checked state goes straight to the IM client with no local copy kept.
        CMIMCalvatraClient.sharedInstance().setGroupEnableState(isChecked);
    }
}
