package com.cmcm.game.drawinggame;

import android.content.DialogInterface;

/**
 * Cancel button of the quit dialog; runs only the controller's dismiss step, with no request.
 */
final class DrawingGameControllerClosure4 implements DialogInterface.OnClickListener {
    final DrawingGameController controller;

    DrawingGameControllerClosure4(DrawingGameController drawinggamecontroller){
        controller = drawinggamecontroller;
    }
    @Override
    public final void onClick(DialogInterface dialoginterface, int id)
    {
        DrawingGameController.access$7300(controller);
    }
}
