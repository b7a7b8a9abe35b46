package com.torrovex.cmvideo.chat.bonus;

import android.text.Editable;
import android.text.TextWatcher;

import com.cmcm.livesdk.R;

/**
 * Watches the gift count input: above 500 it shows the gift limit tip and colours the field as an
 * error.
 */
final class BonusSettingDialogGiftNumWatcher implements TextWatcher {
    final BonusSettingDialog dialog;

    BonusSettingDialogGiftNumWatcher(BonusSettingDialog dialog) {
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
            // Empty or non-numeric text throws here and is swallowed, so the colour stays
            // unchanged for such input.
            int gift = Integer.parseInt(text);
            if (gift > 500) {
                BonusSettingDialog
                        .showLimitTip(dialog,
                                R.string.dialog_bonus_task_tip_max_limit_gift);
                if (dialog.giftNumInput != null) {
                    dialog.giftNumInput.setTextColor(BonusSettingDialog.textErrorColor);
                }
            } else {
                if (dialog.giftNumInput != null) {
                    dialog.giftNumInput.setTextColor(BonusSettingDialog.textNormalColor);
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
