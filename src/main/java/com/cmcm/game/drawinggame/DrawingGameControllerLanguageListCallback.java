/*
 * Applies the reply to the language-list request that begins a game. On the mainHandler, and only
 * while the activity lives, it clears the loading view and the start-game flag and logs the
 * result. On success it sets step 2 and fills progressInfo with the game id, timestamp, language
 * list and countdown, with the signed-in account as the asker. The UI is redrawn before the outer
 * callback is told the list loaded, so that callback sees the updated state.
 */
package com.cmcm.game.drawinggame;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.game.drawinggame.bean.DrawingGameLanguagesListInfo;
import com.cmcm.game.drawinggame.util.DrawingGameUtil;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;

final class DrawingGameControllerLanguageListCallback implements AsyncActionCallback {
    final DrawingGameController controller;

    DrawingGameControllerLanguageListCallback(DrawingGameController drawinggamecontroller){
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
                DrawingGameController.hideRequestLoading(controller);
                DrawingGameController.clearStartGameRequesting(controller);
                StringBuilder stringbuilder = new StringBuilder("requestLanguageList result = ");
                stringbuilder.append(result);
                stringbuilder.append(", objParam = ");
                stringbuilder.append(objParam);
                DrawingGameController.logResult(stringbuilder.toString());
                // On failure the start-failed toast is shown and gameStep and progressInfo keep
                // their previous values.
                if(result!=1 || !(objParam instanceof DrawingGameLanguagesListInfo))
                {
                    DrawingGameUtil.showToastResource(R.string.drawing_game_start_failed_tips);
                    return;
                }
                // gameStep is set first so that progressInfo.gameStep records 2.
                controller.gameStep = 2;
                final DrawingGameLanguagesListInfo drawinggamelanguageslistinfo = (DrawingGameLanguagesListInfo)objParam;
                controller.progressInfo.gameId = drawinggamelanguageslistinfo.gameId;
                controller.progressInfo.gameStep = controller.gameStep;
                controller.progressInfo.timeStamp = drawinggamelanguageslistinfo.timeStamp;
                controller.progressInfo.languageList = drawinggamelanguageslistinfo.languageList;
                controller.progressInfo.countDownTime = drawinggamelanguageslistinfo.countDownTime;
                controller.progressInfo.askedUid = AccountManager.getInstance().getUserId();
                controller.progressInfo.askedNickName = AccountManager.getInstance().getCurrentAccount().nickname;
                controller.progressInfo.askedFace = AccountManager.getInstance().getCurrentAccount().face;
                controller.updateUIByGameStep();
                // callback is optional; when it is null no notification is sent.
                if(controller.callback!=null)
                    controller.callback.onLanguageListLoaded();
            }
        });
    }
}
