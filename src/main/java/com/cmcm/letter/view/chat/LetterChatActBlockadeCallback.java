package com.cmcm.letter.view.chat;

/**
 * Blockade callback that ignores its flag and always triggers the same activity action.
 */
final class LetterChatActBlockadeCallback implements ChatBlockadeInterface {
    final LetterChatAct outer;

    LetterChatActBlockadeCallback(LetterChatAct letterChatAct) {
        this.outer = letterChatAct;
    }

    @Override
    public final void setBlockade(boolean z) {
        LetterChatAct.showBlockadeDialog(this.outer);
    }
}
