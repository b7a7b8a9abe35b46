/*
 * Handles the cancel button of the end-game dialog by calling only clearEndGameDialog, so the game
 * and any pending quit request are left untouched.
 */
package com.cmcm.game.drawinggame;

import android.content.DialogInterface;

final class DrawingGameControllerQuitCancelClickListener implements DialogInterface.OnClickListener {
    final DrawingGameController controller;

    DrawingGameControllerQuitCancelClickListener(DrawingGameController drawinggamecontroller){
        controller = drawinggamecontroller;
    }
    @Override
    public final void onClick(DialogInterface dialoginterface, int id)
    {
        DrawingGameController.clearEndGameDialog(controller);
    }
}
