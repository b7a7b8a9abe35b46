package com.cmcm.game.playground;

import android.content.DialogInterface;

import com.cm.kinfoc.base.SensorsTracerUtils;

/**
 * Negative button of the game dialog: only closes it and reports the cancel.
 */
class PlaygroundAdapter$2$2 implements DialogInterface.OnClickListener {
    final PlaygroundAdapter$2 gameClickListener;
    final int gameType;
    final PlaygroundGameBo gameBo;

    PlaygroundAdapter$2$2(PlaygroundAdapter$2 playgroundAdapter$2, int i, PlaygroundGameBo bo) {
        this.gameClickListener = playgroundAdapter$2;
        this.gameType = i;
        this.gameBo = bo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Event code 100 marks the cancel button; the popup report uses logs value 3.
        SensorsTracerUtils.trackAccountReport((short) 100, SensorsTracerUtils.toStatusCode(this.gameType, true), (byte) 1, "", (byte) 0, "");
        PlaygroundAdapter$2.reportPopupShown(3, PlaygroundAdapter$2.getPageButton(this.gameType));
    }
}
