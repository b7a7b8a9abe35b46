package com.cmcm.user;

import android.view.View;
import android.widget.AdapterView;

import com.cm.crash.ServiceConfigManager;
import com.cmcm.BloodEyeApplication;

class TestSwitchActLanguageSelectListener implements AdapterView.OnItemSelectedListener {
    final TestSwitchAct activity;

    TestSwitchActLanguageSelectListener(TestSwitchAct activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long j) {
        // The spinner position is stored unchanged as the language index, so list order must match
        // the expected index.
        ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).setAppLan(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
