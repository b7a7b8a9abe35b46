package com.cmcm.letter.view.chat;

import com.cmcm.letter.view.ui.FamilyGuideDialog;
import com.cmcm.letter.view.ui.FamilyPrivilegeConfig;
import com.cmcm.notification.ActivityAct;

/**
 * Opens the family privilege page for the current group when the guide dialog is clicked.
 */
final class LetterChatActFamilyGuideClickCallback implements FamilyGuideDialog.CallBack {
    final LetterChatAct act;
    LetterChatActFamilyGuideClickCallback(LetterChatAct letterChatAct) {
        this.act = letterChatAct;
    }

    @Override
    public final void onViewClicked() {
        // Needs userInfo to be non-null here, because its gid is read without a check.
        String buildPrivilegeUrl = FamilyPrivilegeConfig.buildPrivilegeUrl(this.act.userInfo.userId);
        ActivityAct.launchWithUrl(this.act, buildPrivilegeUrl, true);
    }
}
