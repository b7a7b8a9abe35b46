package com.cmcm.letter.view.chat;

import android.widget.PopupWindow;

/**
 * Clears the activity's popup reference when the popup is dismissed, so a stale window is not
 * reused.
 */
final class LetterChatActClosure9x1 implements PopupWindow.OnDismissListener {
    final LetterChatActClosure9 outer;

    LetterChatActClosure9x1(LetterChatActClosure9 letterChatActClosure9) {
        this.outer = letterChatActClosure9;
    }

    @Override
    public final void onDismiss() {
        this.outer.this$0.popupWindow = null;
    }
}
