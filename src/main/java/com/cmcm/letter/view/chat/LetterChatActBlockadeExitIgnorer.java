package com.cmcm.letter.view.chat;

import com.cmcm.letter.util.BlockadeExitInterface;

/**
 * Exit callback that does nothing.
 */
final class LetterChatActBlockadeExitIgnorer implements BlockadeExitInterface {
    final LetterChatAct act;

    LetterChatActBlockadeExitIgnorer(LetterChatAct letterChatAct) {
        this.act = letterChatAct;
    }

    @Override
    public final void onExit() {
    }
}
