/*
 * Applies a choice from the gender dialog to FillInfoAct. It sets the label and the gender code
 * string, restores the label's normal color, marks the gender as valid and stores the chosen enum
 * value.
 */
package com.cmcm.user.login.view.activity.bindphone;

import com.cmcm.user.GenderSelectDialog;
import com.live.royal.R;

final class FillInfoActGenderSelectListener implements GenderSelectDialog.GenderSelectListener {
    final FillInfoAct activity;

    FillInfoActGenderSelectListener(FillInfoAct activity) {
        this.activity = activity;
    }

    @Override
    public final void onGenderSelected(GenderSelectDialog.GENDER gender) {
        // ALL shows the secret label with code "-1", MALE gives "1" and FEMALE gives "0". A value
        // outside these three leaves the label and code as they were, but the lines after the
        // switch still run.
        switch (gender) {
            case ALL:
                this.activity.genderText.setText(R.string.secret);
                this.activity.gender = "-1";
                break;
            case MALE:
                this.activity.genderText.setText(R.string.male);
                this.activity.gender = "1";
                break;
            case FEMALE:
                this.activity.genderText.setText(R.string.female);
                this.activity.gender = "0";
                break;
        }
        this.activity.genderText.setTextColor(FillInfoAct.normalColor);
        FillInfoAct.markGenderValid(this.activity);
        this.activity.selectedGender = gender;
    }
}
