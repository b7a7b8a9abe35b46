package com.cmcm.user;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

class TestSwitchActMemAllocClickListener implements View.OnClickListener {
    final EditText input;
    final TestSwitchAct activity;

    TestSwitchActMemAllocClickListener(TestSwitchAct activity, EditText editText) {
        this.activity = activity;
        this.input = editText;
    }

    @Override
    public void onClick(View v) {
        String num = this.input.getText().toString();
        // Checks run from empty, to non-numeric, to parse failure, to a size limit; each shows a
        // toast and stops.
        if (TextUtils.isEmpty(num)) {
            TestSwitchAct.showToastMessage("Please input number");
        } else if (!TestSwitchAct.isNumeric(num)) {
            TestSwitchAct.showToastMessage("Please input position number");
        } else {
            int size;
            try {
                // isNumeric passing does not rule out overflow, so parse errors are still caught.
                size = Integer.parseInt(num);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                TestSwitchAct.showToastMessage("illegal number");
                return;
            }
            // The value is read as megabytes; 512 is accepted, 513 is rejected.
            if (size > 512) {
                TestSwitchAct.showToastMessage("< 512MB");
            } else {
                TestSwitchAct.reallocateMemBuffer(this.activity, size);
            }
        }
    }
}
