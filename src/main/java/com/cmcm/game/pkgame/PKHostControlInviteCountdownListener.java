/*
 * Feeds an invite countdown timer into the invite dialog and the PK UI. Each tick shows minutes
 * and seconds in the dialog and whole seconds in the UI. On finish, the dialog is reported, set to
 * zero and dismissed, and acceptInvite is then called with false whether or not a dialog existed.
 */
package com.cmcm.game.pkgame;

import com.cmcm.util.MyCountDownTimer;
import com.torrovex.cmvideo.chat.util.LiveCommonReport;

public final class PKHostControlInviteCountdownListener implements MyCountDownTimer.CountDownLitener {
    final PKHostControl control;

    public PKHostControlInviteCountdownListener(PKHostControl control) {
        this.control = control;
    }

    @Override
    public final void onTick(long j) {
        if (this.control.inviteDialog != null && this.control.inviteDialog.cutdownText != null) {
            this.control.inviteDialog.cutdownText.setText("" + MyCountDownTimer.formatMinutesSeconds(j));
        }
        if (this.control.uiControl != null) {
            // Whole seconds come from integer division, so 65400 ms shows as 65.
            this.control.uiControl.showCutdownText("" + (j / 1000L));
        }
    }

    @Override
    public final void onFinish() {
        if (this.control.inviteDialog != null) {
            LiveCommonReport.reportSingleClick(14, 1, this.control.inviteDialog.vid, 3);
            if (this.control.inviteDialog.cutdownText != null) {
                this.control.inviteDialog.cutdownText.setText("" + MyCountDownTimer.formatMinutesSeconds(0L));
            }
            this.control.inviteDialog.dismiss();
        }
        this.control.acceptInvite(false, -1, false);
    }
}
