/*
 * Reacts to a date picked in the birthday picker by first showing a warning dialog. The date
 * reaches the activity only when that dialog reports code 1. The dialog's callback captures year,
 * month and day for that later call.
 */
package com.cmcm.user.account;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.user.dialog.DialogUtils;

final class EditAttribActivityBirthdaySetListener implements DatePickerDialog.OnDateSetListener {
    final EditAttribActivity activity;

    EditAttribActivityBirthdaySetListener(EditAttribActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int day) {
        DialogUtils.showBirthdayWarnDialog(this.activity, new AsyncActionCallback() {
            @Override
            public final void onResult(int code, Object resultObj) {
                // Any other code leaves the birthday unchanged; month is passed on exactly as the
                // picker supplied it, which for DatePicker is zero-based.
                if (code == 1) {
                    EditAttribActivity.applyBirthday(EditAttribActivityBirthdaySetListener.this.activity, year, month, day);
                }
            }
        }).show();
    }
}
