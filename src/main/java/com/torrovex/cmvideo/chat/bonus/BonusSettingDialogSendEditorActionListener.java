package com.torrovex.cmvideo.chat.bonus;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class BonusSettingDialogSendEditorActionListener implements
        TextView.OnEditorActionListener {
    final BonusSettingDialog dialog;

    BonusSettingDialogSendEditorActionListener(BonusSettingDialog dialog) {
        this.dialog = dialog;
    }

    public final boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        // Sends on the IME send action, or on an Enter key-down event; any other action returns
        // false so the editor handles it.
        if (actionId != EditorInfo.IME_ACTION_SEND && ((keyEvent == null) || ((KeyEvent.KEYCODE_ENTER != keyEvent.getKeyCode()) || (keyEvent.getAction() != KeyEvent.ACTION_DOWN)))) {
            return false;
        }

        dialog.sendBonus();
        return true;
    }
}
