package com.cmcm.letter.view.chat;

import android.content.DialogInterface;

/**
 * On dialog dismiss, schedules a refresh only if the activity is still alive.
 */
final class LetterChatActLiveMembersDismissListener implements DialogInterface.OnDismissListener {
    final LetterChatAct act;

    LetterChatActLiveMembersDismissListener(LetterChatAct letterChatAct) {
        this.act = letterChatAct;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // Skipping refresh while finishing or destroyed avoids touching a dead activity.
        if (!this.act.isFinishing() && !this.act.isDestroyed()) {
            this.act.scheduleRefresh(this.act.isFamily);
        }
    }
}
