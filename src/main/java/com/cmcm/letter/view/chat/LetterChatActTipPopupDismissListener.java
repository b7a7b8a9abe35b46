package com.cmcm.letter.view.chat;

import android.widget.PopupWindow;

/**
 * Clears the activity's popup reference when the popup is dismissed, so a stale window is not
 * reused.
 */
final class LetterChatActTipPopupDismissListener implements PopupWindow.OnDismissListener {
    final LetterChatActContentLongClickListener outer;

    LetterChatActTipPopupDismissListener(LetterChatActContentLongClickListener letterChatActClosure9) {
        this.outer = letterChatActClosure9;
    }

    @Override
    public final void onDismiss() {
        this.outer.this$0.popupWindow = null;
    }
}
