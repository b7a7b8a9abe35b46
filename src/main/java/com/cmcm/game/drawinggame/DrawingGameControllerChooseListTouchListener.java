/*
 * Calls controller.isActionAllowed() on every touch of the choose list and returns false, so the
 * touch is not consumed and the view handles it normally.
 */
package com.cmcm.game.drawinggame;

import android.view.MotionEvent;
import android.view.View;

final class DrawingGameControllerChooseListTouchListener implements View.OnTouchListener {
    final DrawingGameController controller;

    DrawingGameControllerChooseListTouchListener(DrawingGameController drawinggamecontroller){
        controller = drawinggamecontroller;
    }
    @Override
    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        controller.isActionAllowed();
        return false;
    }
}
