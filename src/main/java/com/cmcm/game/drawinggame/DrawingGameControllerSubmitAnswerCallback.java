package com.cmcm.game.drawinggame;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.game.drawinggame.bean.DrawingGameSubmitAnswerResult;

public final class DrawingGameControllerSubmitAnswerCallback implements AsyncActionCallback {
    final DrawingGameController controller;

    public DrawingGameControllerSubmitAnswerCallback(DrawingGameController drawinggamecontroller){
        controller = drawinggamecontroller;
    }
    @Override
    public final void onResult(final int result, final Object objParam)
    {
        // The async result may arrive off the main thread, so all state and UI work is posted to
        // the main handler.
        controller.mainHandler.post(new Runnable() {
            @Override
            public final void run()
            {
                // Drops the result if the activity is gone, so no UI is touched after teardown.
                if(!controller.isActivityAlive())
                    return;
                StringBuilder stringbuilder = new StringBuilder("requestSubmitAnswer result = ");
                stringbuilder.append(result);
                stringbuilder.append(", objParam = ");
                stringbuilder.append(objParam);
                DrawingGameController.logResult(stringbuilder.toString());
                if(result==1 && (objParam instanceof DrawingGameSubmitAnswerResult))
                {
                    DrawingGameSubmitAnswerResult drawinggamesubmitanswerresult = (DrawingGameSubmitAnswerResult)objParam;
                    // Only acts while the game is still in step 4; a late reply after the step
                    // moved on is ignored.
                    if(controller.gameStep!=4)
                        return;
                    // Answering is locked only when the server accepted the answer and the reply's
                    // game id matches the current game, so a stale reply from an earlier game
                    // changes nothing.
                    if(drawinggamesubmitanswerresult.result==1 && TextUtils.equals(drawinggamesubmitanswerresult.gameId, controller.progressInfo.gameId))
                    {
                        controller.answerDisabled = true;
                        controller.updateUIByGameStep();
                    }
                }
            }
        });
    }
}
