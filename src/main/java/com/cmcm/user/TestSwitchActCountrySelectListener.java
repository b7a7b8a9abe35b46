package com.cmcm.user;

import android.view.View;
import android.widget.AdapterView;

import com.cmcm.GlobalEnv;
import com.cmcm.GlobalEnvUtil;

class TestSwitchActCountrySelectListener implements AdapterView.OnItemSelectedListener {
    final TestSwitchAct activity;

    TestSwitchActCountrySelectListener(TestSwitchAct activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long j) {
        // getArea may return null for a position; then nothing changes.
        TestSwitchAct.CountryArea area = this.activity.areaAdapter.getArea(position);
        if (area != null) {
            this.activity.selectedArea = (TestSwitchAct.CountryArea) area;
            this.activity.areaAdapter.selectCountry(this.activity.selectedArea.code);
            this.activity.countryCode = this.activity.selectedArea.code;
            // Order matters: the local country code is stored before the edit field reads it back,
            // so the field shows the new value.
            GlobalEnvUtil.setLocalCountryCode(this.activity.countryCode);
            if (this.activity.countryCodeEdit != null) {
                // The field shows GlobalEnv's ISO code, not the selected code directly.
                this.activity.countryCodeEdit.setText("" + GlobalEnv.getIsoCountryCode());
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
