package com.cmcm.user;

import android.view.View;
import android.widget.AdapterView;

import com.cmcm.user.config.ConfigManager;

class TestSwitchActForceBroadcastSelectListener implements AdapterView.OnItemSelectedListener {
    final TestSwitchAct activity;

    TestSwitchActForceBroadcastSelectListener(TestSwitchAct activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long j) {
        // The spinner is offset by one, so position 0 stores -1 and position 2 stores 1.
        int value = position - 1;
        ConfigManager.getInstance();
        // Written through a static call; the preceding getInstance only ensures the manager
        // exists.
        ConfigManager.putInt("config_force_bcast", value);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
