package com.cmcm.letter.view.chat;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that closes the visible more panel but never consumes the event.
 */
final class LetterChatActChooserCloseTouchListener implements View.OnTouchListener {
    final LetterChatAct outer;

    LetterChatActChooserCloseTouchListener(LetterChatAct letterChatAct) {
        this.outer = letterChatAct;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // 0 is View.VISIBLE; nothing is done without a keyboard view or when the panel is not
        // shown.
        if (this.outer.keyboardView == null || this.outer.keyboardView.chooserGroup.getVisibility() != View.VISIBLE) {
            return false;
        }
        this.outer.keyboardView.toggleChooser();
        return false;
    }
}
