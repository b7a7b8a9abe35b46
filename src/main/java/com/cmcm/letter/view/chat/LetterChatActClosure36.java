package com.cmcm.letter.view.chat;

import com.cmcm.letter.view.dialog.LetterGroupLiveMembersDialog;

/**
 * Releases group audio when the live members dialog is clicked.
 */
final class LetterChatActClosure36 implements LetterGroupLiveMembersDialog.LetterClickCallBack {
    final LetterChatAct act;

    LetterChatActClosure36(LetterChatAct letterChatAct) {
        this.act = letterChatAct;
    }

    @Override
    public final void onItemClick() {
        this.act.releaseGroupAudio();
    }
}
