/*
 * Applies the server's reply to a word-choice request and makes the local user the drawer. On the
 * mainHandler, and only while the activity lives, it clears the loading view and the game-request
 * flag and logs the outcome. On success it moves to step 4, tells dataMgr that drawing has begun,
 * re-enables answers, and makes the doodle pad writable and empty. It then fills progressInfo with
 * the returned game data, word and language, plus the signed-in account as the asker, and redraws
 * the UI.
 */
package com.cmcm.game.drawinggame;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.game.drawinggame.bean.DrawingGameChooseWordResult;
import com.cmcm.game.drawinggame.util.DrawingGameUtil;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;

final class ChooseWordCallback implements AsyncActionCallback {
    final DrawingGameController controller;

    ChooseWordCallback(DrawingGameController drawinggamecontroller){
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
                DrawingGameController.clearGameRequesting(controller);
                StringBuilder stringbuilder = new StringBuilder("requestChooseWord result = ");
                stringbuilder.append(result);
                stringbuilder.append(", objParam = ");
                stringbuilder.append(objParam);
                DrawingGameController.logResult(stringbuilder.toString());
                // On failure only the toast is shown, so gameStep stays at 3 and the user can pick
                // a word again.
                if(result!=1 || !(objParam instanceof DrawingGameChooseWordResult))
                {
                    DrawingGameUtil.showToastResource(R.string.drawing_game_choose_word_failed_tips);
                    return;
                }
                // Step 4 follows step 3, the only step at which the listener sends this request.
                controller.gameStep = 4;
                // When dataMgr is null the draw-begin notice is skipped and the remaining setup
                // still runs. The local user id is passed because the chooser is the one who
                // draws.
                if(controller.dataMgr!=null)
                    controller.dataMgr.onDrawBegin(AccountManager.getInstance().getUserId(), true);
                controller.answerDisabled = false;
                DrawingGameController.makePadWritable(controller);
                controller.resetDoodlePad();
                final DrawingGameChooseWordResult drawinggamechooseresult = (DrawingGameChooseWordResult)objParam;
                controller.progressInfo.timeStamp = drawinggamechooseresult.timeStamp;
                controller.progressInfo.gameId = drawinggamechooseresult.gameId;
                controller.progressInfo.gameStep = controller.gameStep;
                controller.progressInfo.countDownTime = drawinggamechooseresult.countDownTime;
                controller.progressInfo.askedUid = AccountManager.getInstance().getUserId();
                controller.progressInfo.askedNickName = AccountManager.getInstance().getCurrentAccount().nickname;
                controller.progressInfo.askedFace = AccountManager.getInstance().getCurrentAccount().face;
                // languageItem and wordItem are changed in place rather than replaced, so both
                // must already exist on progressInfo.
                controller.progressInfo.languageItem.languageName = drawinggamechooseresult.languageName;
                controller.progressInfo.wordItem.wordType = drawinggamechooseresult.wordType;
                controller.progressInfo.wordItem.word = drawinggamechooseresult.word;
                controller.updateUIByGameStep();
            }
        });
    }
}
