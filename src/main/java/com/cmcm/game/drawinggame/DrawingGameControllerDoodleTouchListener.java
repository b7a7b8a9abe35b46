/*
 * Calls controller.isActionAllowed() each time the doodle pad reports a touch and ignores its
 * result; the touch triggers nothing else here.
 */
package com.cmcm.game.drawinggame;

import com.cmcm.game.drawinggame.doodlepad.DoodlePad;

final class DrawingGameControllerDoodleTouchListener implements DoodlePad.OnDoodleTouchListener {
    final DrawingGameController controller;

    DrawingGameControllerDoodleTouchListener(DrawingGameController drawinggamecontroller){
        controller = drawinggamecontroller;
    }
    @Override
    public final void onDoodleTouch()
    {
        controller.isActionAllowed();
    }
}
