package com.cmcm.game.drawinggame;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.game.drawinggame.bean.DrawingGameInitGameResult;
import com.cmcm.game.drawinggame.util.DrawingGameUtil;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;

/**
 * Handles the prepare game reply and moves the game to step 1 on success.
 */
public final class DrawingGameControllerPrepareGameCallback implements AsyncActionCallback {
    final DrawingGameController controller;

    public DrawingGameControllerPrepareGameCallback(DrawingGameController drawinggamecontroller){
        controller = drawinggamecontroller;
    }
    @Override
    public final void onResult(final int result, final Object objParam)
    {
        controller.mainHandler.post(new Runnable() {
            @Override
            public final void run()
            {
                if(!controller.isActivityAlive())
                    return;
                // These two calls run before the result check, on success and on failure alike.
                DrawingGameController.hideRequestLoading(controller);
                DrawingGameController.clearPlayerRequesting(controller);
                StringBuilder stringbuilder = new StringBuilder("requestPrepareGame result = ");
                stringbuilder.append(result);
                stringbuilder.append(", objParam = ");
                stringbuilder.append(objParam);
                DrawingGameController.logResult(stringbuilder.toString());
                // On failure a toast is shown and the step is not changed.
                if(result!=1 || !(objParam instanceof DrawingGameInitGameResult))
                {
                    DrawingGameUtil.showToastResource(R.string.drawing_game_init_failed_tips);
                    return;
                }
                controller.gameStep = 1;
                final DrawingGameInitGameResult drawinggameinitgameresult = (DrawingGameInitGameResult)objParam;
                controller.progressInfo.gameStep = controller.gameStep;
                controller.progressInfo.gameId = drawinggameinitgameresult.gameId;
                controller.progressInfo.timeStamp = drawinggameinitgameresult.timeStamp;
                controller.progressInfo.askedUid = AccountManager.getInstance().getUserId();
                controller.progressInfo.askedNickName = AccountManager.getInstance().getCurrentAccount().nickname;
                controller.progressInfo.askedFace = AccountManager.getInstance().getCurrentAccount().face;
                controller.progressInfo.syncType = drawinggameinitgameresult.syncType;
                // The sync type is stored first, then passed on to the controller.
                DrawingGameController.rebuildDataMgr(controller, controller.progressInfo.syncType);
                // Scores are reset before the UI update so the new game shows zeros.
                controller.resetAllPlayersScore();
                controller.updateUIByGameStep();
                // The prepared callback fires only for a first join, not a rejoin, and only while
                // the prepare tip has not been shown.
                if(controller.callback!=null && !controller.progressInfo.autoPrepare && !controller.prepareTipShown)
                {
                    controller.callback.onGamePrepared();
                    DrawingGameController.markPrepareTipShown(controller);
                }
            }
        });
    }
}
