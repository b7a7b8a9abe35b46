package com.cmcm.letter.view.chat;

/**
 * Blockade callback that ignores its flag and always triggers the same activity action.
 */
final class LetterChatActClosure5 implements ChatBlockadeInterface {
    final LetterChatAct outer;

    LetterChatActClosure5(LetterChatAct letterChatAct) {
        this.outer = letterChatAct;
    }

    @Override
    public final void setBlockade(boolean z) {
        LetterChatAct.access$11700(this.outer);
    }
}
