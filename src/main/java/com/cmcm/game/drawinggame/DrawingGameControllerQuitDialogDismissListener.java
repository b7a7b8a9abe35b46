/*
 * Calls clearEndGameDialog whenever the end-game dialog is dismissed, so the dialog is also
 * cleared when it closes without either button being pressed.
 */
package com.cmcm.game.drawinggame;

import android.content.DialogInterface;

final class DrawingGameControllerQuitDialogDismissListener implements DialogInterface.OnDismissListener {
    final DrawingGameController controller;

    DrawingGameControllerQuitDialogDismissListener(DrawingGameController drawinggamecontroller){
        controller = drawinggamecontroller;
    }
    @Override
    public final void onDismiss(DialogInterface dialoginterface)
    {
        DrawingGameController.clearEndGameDialog(controller);
    }
}
