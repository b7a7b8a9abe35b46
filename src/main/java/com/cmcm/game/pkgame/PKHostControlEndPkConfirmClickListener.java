/*
 * Handles the confirm button of the end-PK dialog. It clears the dialog and ends the PK through
 * the host control, then sends the playing report once if every object the report needs is
 * present.
 */
package com.cmcm.game.pkgame;

import android.content.DialogInterface;
import android.os.SystemClock;

final class PKHostControlEndPkConfirmClickListener implements DialogInterface.OnClickListener {
    final PKHostControl control;

    PKHostControlEndPkConfirmClickListener(PKHostControl control) {
        this.control = control;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        PKHostControl.clearConfirmDialog(this.control);
        // Holds the negation of isHostOwner() and is read before endPk runs. A true value makes
        // the report's match type 2, otherwise 1.
        boolean isHostOwner = !this.control.isHostOwner();
        this.control.endPk(true, true, false);
        //PK游戏统计
        if (this.control.uiControl != null && this.control.gameControl != null && this.control.gameInfo != null && this.control.opponentInfo != null && !this.control.reportSent) {
            // The flag is set before sending, so a second confirm click does not report again.
            this.control.reportSent = true;
            // Action is 2 when the game state is 2, otherwise 5. Time is in seconds of elapsed
            // time since startTime. reportSent keeps this report to one send.
            PKGameReportControl.reportPkPlaying(this.control.gameInfo.status == 2 ? 2 : 5, isHostOwner ? 2 : 1, this.control.getVid(), this.control.gameInfo.gameId, this.control.callBack.getWatchCount(), (int) this.control.callBack.getDiamondNum(), (int) ((SystemClock.elapsedRealtime() - this.control.gameControl.startTime) / 1000L), this.control.opponentInfo.uid, this.control.gameInfo.pkTitle, this.control.gameInfo.punishText, (int) this.control.gameInfo.pkTime, (int) this.control.gameInfo.punishTime);
        }
    }
}
