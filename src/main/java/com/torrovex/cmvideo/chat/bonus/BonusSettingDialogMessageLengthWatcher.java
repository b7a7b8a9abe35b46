package com.torrovex.cmvideo.chat.bonus;

import android.text.Editable;
import android.text.TextWatcher;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.livesdk.R;
import com.torrovex.cmvideo.chat.util.CustomToast;

/**
 * Shows a toast when the text reaches exactly 70 characters, e.g. typing the 70th character, but
 * not when going past 70.
 */
final class BonusSettingDialogMessageLengthWatcher implements TextWatcher {
    final BonusSettingDialog dialog;

    BonusSettingDialogMessageLengthWatcher(BonusSettingDialog dialog) {
        this.dialog = dialog;
    }

    public final void beforeTextChanged(CharSequence s, int start, int count,
                                        int after) {
    }

    public final void onTextChanged(CharSequence s, int start, int before,
                                    int count) {
    }

    public final void afterTextChanged(Editable s) {
        // Unlike the other watchers there is no null check here, so a null Editable would throw.
        int length = s.length();
        if (length == 70)
            CustomToast.showText(
                    dialog.context,
                    ApplicationDelegate.getContext().getString(
                            R.string.bonus_new_no_more_70), 1000);
    }
}
