package com.cmcm.game.playground;

import android.content.DialogInterface;

import com.cm.kinfoc.base.SensorsTracerUtils;
import com.cmcm.cmlive.activity.UpLiveActivity;

/**
 * Positive button of the game dialog: starts a live session for the game type, then reports the
 * tap.
 */
class PlaygroundAdapter$2$1 implements DialogInterface.OnClickListener {
    final PlaygroundAdapter$2 gameClickListener;
    final int gameType;
    final PlaygroundGameBo gameBo;

    PlaygroundAdapter$2$1(PlaygroundAdapter$2 playgroundAdapter$2, int i, PlaygroundGameBo bo) {
        this.gameClickListener = playgroundAdapter$2;
        this.gameType = i;
        this.gameBo = bo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UpLiveActivity.launch(this.gameClickListener.adapter.activity, null, 12, 1, false, this.gameType);
        dialog.dismiss();
        // Event code 3 marks the play button, while the dialog's display is reported with 2.
        SensorsTracerUtils.trackAccountReport((short) 3, SensorsTracerUtils.toStatusCode(this.gameType, true), (byte) 1, "", (byte) 0, "");
        PlaygroundAdapter$2.reportPopupShown(2, PlaygroundAdapter$2.getPageButton(this.gameType));
    }
}
