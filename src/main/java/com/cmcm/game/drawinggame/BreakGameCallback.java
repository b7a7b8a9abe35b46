/*
 * Applies the server's reply to a request to break off the current drawing game. The reply is
 * posted to the controller's mainHandler, so all controller state is changed from that handler's
 * thread. If the activity is still alive, the callback clears the loading view and the quit flag
 * and logs the outcome. On success it resets gameStep to 0, copies the returned game id and
 * timestamp into progressInfo, and redraws the UI.
 */
package com.cmcm.game.drawinggame;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.game.drawinggame.bean.DrawingGameBreakGameResult;
import com.cmcm.game.drawinggame.util.DrawingGameUtil;
import com.cmcm.livesdk.R;

final class BreakGameCallback implements AsyncActionCallback {
    final DrawingGameController controller;

    BreakGameCallback(DrawingGameController drawinggamecontroller){
        controller = drawinggamecontroller;
    }
    @Override
    public final void onResult(final int result, final Object objParam)
    {
        controller.mainHandler.post(new Runnable() {
            @Override
            public final void run()
            {
                // When the activity is gone the reply is dropped entirely, so the loading view and
                // quitRequesting keep their current values.
                if(!controller.isActivityAlive())
                    return;
                DrawingGameController.hideRequestLoading(controller);
                DrawingGameController.clearQuitRequesting(controller);
                StringBuilder stringbuilder = new StringBuilder("requestBreakGame result = ");
                stringbuilder.append(result);
                stringbuilder.append(", objParam = ");
                stringbuilder.append(objParam);
                DrawingGameController.logResult(stringbuilder.toString());
                // Success needs both result code 1 and a DrawingGameBreakGameResult payload. Any
                // other code, or a null or differently typed payload, shows the failure toast and
                // leaves gameStep unchanged.
                if(result!=1 || !(objParam instanceof DrawingGameBreakGameResult))
                {
                    DrawingGameUtil.showToastResource(R.string.drawing_game_break_failed_tips);
                    return;
                }
                controller.gameStep = 0;
                DrawingGameBreakGameResult drawinggamebreakgameresult = (DrawingGameBreakGameResult)objParam;
                controller.progressInfo.gameId = drawinggamebreakgameresult.gameId;
                controller.progressInfo.gameStep = controller.gameStep;
                controller.progressInfo.timeStamp = drawinggamebreakgameresult.timeStamp;
                controller.updateUIByGameStep();
            }
        });
    }
}
