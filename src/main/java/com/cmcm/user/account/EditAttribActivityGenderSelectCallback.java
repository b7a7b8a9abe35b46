/*
 * Applies the gender chosen in a selection dialog. It stores the result's string form as the
 * account's sex, sets the label and fieldEditCount for "-1", "0" or "1", and marks the profile
 * changed.
 */
package com.cmcm.user.account;

import com.cm.common.common.AsyncActionCallback;
import com.live.royal.R;

final class EditAttribActivityGenderSelectCallback implements AsyncActionCallback {
    final EditAttribActivity activity;

    EditAttribActivityGenderSelectCallback(EditAttribActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int code, Object resultObj) {
        // Stored before the switch, so unmatched values are saved too; a null result becomes the
        // string "null".
        this.activity.accountInfo.setSex(String.valueOf(resultObj));
        switch (String.valueOf(resultObj)) {
            case "-1":
                this.activity.genderText.setText(R.string.secret);
                this.activity.fieldEditCount = 3;
                break;
            case "0":
                this.activity.fieldEditCount = 2;
                this.activity.genderText.setText(R.string.female);
                break;
            case "1":
                this.activity.fieldEditCount = 1;
                this.activity.genderText.setText(R.string.male);
                break;
        }
        // Reached for every value, including ones no case matched, which keep the old label and
        // count.
        this.activity.markProfileChanged();
    }
}
