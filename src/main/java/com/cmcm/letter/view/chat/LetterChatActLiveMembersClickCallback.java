package com.cmcm.letter.view.chat;

import com.cmcm.letter.view.dialog.LetterGroupLiveMembersDialog;

/**
 * Releases group audio when the live members dialog is clicked.
 */
final class LetterChatActLiveMembersClickCallback implements LetterGroupLiveMembersDialog.LetterClickCallBack {
    final LetterChatAct act;

    LetterChatActLiveMembersClickCallback(LetterChatAct letterChatAct) {
        this.act = letterChatAct;
    }

    @Override
    public final void onItemClick() {
        this.act.releaseGroupAudio();
    }
}
