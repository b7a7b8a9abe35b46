package com.torrovex.cmvideo.chat.bonus;

import android.text.Editable;
import android.text.TextWatcher;

import com.cmcm.livesdk.R;

/**
 * Watches the share count input: above 500 it shows the share limit tip and marks the field red.
 */
final class BonusSettingDialogShareNumWatcher implements TextWatcher {
    final BonusSettingDialog dialog;

    BonusSettingDialogShareNumWatcher(BonusSettingDialog dialog) {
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
            // Empty or non-numeric text keeps the current colour, since the exception is only
            // logged.
            int share = Integer.parseInt(text);
            if (share > 500) {
                BonusSettingDialog
                        .showLimitTip(dialog,
                                R.string.dialog_bonus_task_tip_max_limit_share);
                if (dialog.shareNumInput != null) {
                    dialog.shareNumInput.setTextColor(BonusSettingDialog.textErrorColor);
                }
            } else {
                if (dialog.shareNumInput != null) {
                    dialog.shareNumInput.setTextColor(BonusSettingDialog.textNormalColor);
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
