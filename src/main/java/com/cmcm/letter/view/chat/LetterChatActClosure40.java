package com.cmcm.letter.view.chat;

import com.cmcm.letter.util.BlockadeExitInterface;

/**
 * Exit callback that does nothing.
 */
final class LetterChatActClosure40 implements BlockadeExitInterface {
    final LetterChatAct act;

    LetterChatActClosure40(LetterChatAct letterChatAct) {
        this.act = letterChatAct;
    }

    @Override
    public final void onExit() {
    }
}
