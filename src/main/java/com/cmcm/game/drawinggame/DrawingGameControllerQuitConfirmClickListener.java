/*
 * Handles confirmation in the end-game dialog. It logs the quit flag and current step, sends one
 * break-game request handled by BreakGameCallback unless one is already pending, and clears the
 * dialog.
 */
package com.cmcm.game.drawinggame;

import android.content.DialogInterface;

import com.cmcm.game.drawinggame.util.DrawingGameUtil;

final class DrawingGameControllerQuitConfirmClickListener implements DialogInterface.OnClickListener {
    final DrawingGameController controller;

    DrawingGameControllerQuitConfirmClickListener(DrawingGameController drawinggamecontroller){
        controller = drawinggamecontroller;
    }
    @Override
    public final void onClick(DialogInterface dialoginterface, int id)
    {
        StringBuilder stringbuilder = new StringBuilder("breakGame mIsRequestingBreakGame = ");
        stringbuilder.append(controller.quitRequesting);
        stringbuilder.append(", mCurrentGameStep = ");
        stringbuilder.append(controller.gameStep);
        DrawingGameController.log(stringbuilder.toString());
        // quitRequesting blocks repeated confirmations until BreakGameCallback clears it.
        if(!controller.quitRequesting)
        {
            controller.quitRequesting = true;
            controller.showLoading();
            DrawingGameUtil.requestBreakGame(controller.vid, controller.progressInfo.gameId, new BreakGameCallback(controller));
        }
        // The dialog is cleared even when a request was already pending and nothing new was sent.
        DrawingGameController.clearEndGameDialog(controller);
    }
}
