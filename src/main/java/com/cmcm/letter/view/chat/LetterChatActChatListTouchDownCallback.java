package com.cmcm.letter.view.chat;

import android.view.View;

/**
 * On touch down in the list, hides the input panels and the emoji panel.
 */
final class LetterChatActChatListTouchDownCallback implements LetterChatRecyclerView.IOnTouchEventCallBack {
    final LetterChatAct outer;

    LetterChatActChatListTouchDownCallback(LetterChatAct letterChatAct) {
        this.outer = letterChatAct;
    }

    @Override
    public final void onTouchDown() {
        this.outer.hideInputPanels(true);
        // The keyboard view is used without a null check here.
        if (this.outer.keyboardView.toolsMenu.getVisibility() == View.VISIBLE) {
            this.outer.keyboardView.toolsMenu.setVisibility(View.GONE);
        }
    }
}
