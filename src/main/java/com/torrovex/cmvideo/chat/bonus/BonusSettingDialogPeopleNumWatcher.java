package com.torrovex.cmvideo.chat.bonus;

import android.text.Editable;
import android.text.TextWatcher;

import com.cmcm.livesdk.R;

/**
 * Watches the people count input: above 1000 it shows the people limit tip and marks the field
 * red.
 */
final class BonusSettingDialogPeopleNumWatcher implements TextWatcher {
    final BonusSettingDialog dialog;

    BonusSettingDialogPeopleNumWatcher(BonusSettingDialog dialog) {
        this.dialog = dialog;
    }

    public final void beforeTextChanged(CharSequence s, int start, int count,
                                        int after) {
    }

    public final void onTextChanged(CharSequence s, int start, int before,
                                    int count) {
    }

    public final void afterTextChanged(Editable s) {
        if (s == null) {
            return;
        }

        String text = s.toString();
        try {
            // Empty or non-numeric text leaves the colour as it was, since the exception is only
            // logged.
            int people = Integer.parseInt(text);
            if (people > 1000) {
                BonusSettingDialog
                        .showLimitTip(dialog,
                                R.string.dialog_bonus_task_tip_max_limit_people);
                if (dialog.bonusNumInput != null) {
                    dialog.bonusNumInput.setTextColor(BonusSettingDialog.textErrorColor);
                }
            } else {
                if (dialog.bonusNumInput != null) {
                    dialog.bonusNumInput.setTextColor(BonusSettingDialog.textNormalColor);
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
