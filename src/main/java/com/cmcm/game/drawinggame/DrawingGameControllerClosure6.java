package com.cmcm.game.drawinggame;

import android.content.DialogInterface;

/**
 * Dismiss listener for the dialog; runs the same controller step as the cancel button.
 */
final class DrawingGameControllerClosure6 implements DialogInterface.OnDismissListener {
    final DrawingGameController controller;

    DrawingGameControllerClosure6(DrawingGameController drawinggamecontroller){
        controller = drawinggamecontroller;
    }
    @Override
    public final void onDismiss(DialogInterface dialoginterface)
    {
        DrawingGameController.access$7300(controller);
    }
}
