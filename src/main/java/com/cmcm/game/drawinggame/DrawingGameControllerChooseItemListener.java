/*
 * Handles taps in the choose list. A language tap goes straight to controller.chooseLanguage. A
 * word tap sends a choose-word request only when the game is at step 3 and no game request is
 * pending.
 */
package com.cmcm.game.drawinggame;

import com.cmcm.game.drawinggame.adapter.DrawingGameChooseAdapter;
import com.cmcm.game.drawinggame.bean.DrawingGameLanguagesListInfo;
import com.cmcm.game.drawinggame.bean.DrawingGameWordsListInfo;
import com.cmcm.game.drawinggame.util.DrawingGameUtil;

final class DrawingGameControllerChooseItemListener implements DrawingGameChooseAdapter.OnChooseListener {
    final DrawingGameController controller;

    DrawingGameControllerChooseItemListener(DrawingGameController drawinggamecontroller){
        controller = drawinggamecontroller;
    }
    @Override
    public final void onLanguageChosen(DrawingGameLanguagesListInfo.LanguageItem languageitem)
    {
        if(languageitem==null)
            return;
        // The value returned by isActionAllowed() is not checked, so the language is chosen either
        // way.
        controller.isActionAllowed();
        controller.chooseLanguage(languageitem.languageId);
    }
    @Override
    public final void onWordChosen(DrawingGameWordsListInfo.WordItem worditem)
    {
        if(worditem==null)
            return;
        controller.isActionAllowed();
        final String wordId = worditem.wordId;
        DrawingGameController.log((new StringBuilder("chooseWord mIsRequestingChoosedWord = ")).append(controller.gameRequesting).append(", wordId = ").append(wordId).append(", mCurrentGameStep = ").append(controller.gameStep).toString());
        // gameRequesting stops duplicate requests: it is set before the call and cleared in
        // ChooseWordCallback. A tap at any other step, or while a request is pending, is only
        // logged.
        if(!controller.gameRequesting && controller.gameStep==3)
        {
            controller.gameRequesting = true;
            controller.showLoading();
            DrawingGameUtil.requestChooseWord(controller.vid, controller.progressInfo.gameId, wordId, new ChooseWordCallback(controller));
            // Action 6 is reported as soon as the request is sent, without waiting for the reply.
            DrawingGameUtil.reportGameAction(6, controller.vid, wordId);
            return;
        }
    }
}
