package com.torrovex.cmvideo.chat.activity;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.cmlive.activity.UpLiveActivity;
import com.cmcm.game.LiveGame;
import com.cmcm.game.LiveGameState;
import com.cmcm.game.LiveGameStateManager;
import com.cmcm.game.eat.EatDataController;
import com.cmcm.game.eat.dialog.DefaultEatGameEndDialogFragment;
import com.cmcm.game.eat.message.EatGameOverMessage;
import com.cmcm.shortvideo.presenter.VidInfo;
import com.ralviria.recordlib.service.util.LogHelper;

/**
 * Handles the eat game's game-over request result for a given score, game time and recorded-video
 * state.
 */
final class ChatFraUpliveGameOverCallback implements AsyncActionCallback {
    final boolean hasRecVideo;
    final int score;
    final ChatFraUplive uplive;
    final long gameTime;

    ChatFraUpliveGameOverCallback(ChatFraUplive chatFraUplive, boolean z, int i, long j) {
        this.uplive = chatFraUplive;
        this.hasRecVideo = z;
        this.score = i;
        this.gameTime = j;
    }

    @Override
    public final void onResult(final int result, final Object data) {
        // The result can arrive off the UI thread, so all handling is posted to the UI handler.
        this.uplive.uiHandler.post(new Runnable() {
            @Override
            public final void run() {
                // Nothing runs once the view is gone, the live has finished, or there is no video
                // info.
                if (ChatFraUpliveGameOverCallback.this.uplive.isViewValid()) {
                    if (!((UpLiveActivity) ChatFraUpliveGameOverCallback.this.uplive.activity).isEndPageShowing() && ChatFraUpliveGameOverCallback.this.uplive.videoDataInfo != null) {
                        ChatFraUplive.notifyGameOverAnswered(ChatFraUpliveGameOverCallback.this.uplive);
                        // Loading stays up only when a video was recorded and its generation has
                        // not finished yet; eatGameFlags[1] marks generation done.
                        boolean hideLoading = (!ChatFraUpliveGameOverCallback.this.uplive.eatGameFlags[1] && ChatFraUpliveGameOverCallback.this.hasRecVideo) ? false : true;
                        if (hideLoading) {
                            ChatFraUpliveGameOverCallback.this.uplive.hideGameLoading();
                        }
                        LogHelper.d("EatGame", "ChatFraUplive :: requestGameOver() result = " + result + " mAfterOnSave = " + ChatFraUpliveGameOverCallback.this.uplive.afterOnSave + " hasRecVideo = " + ChatFraUpliveGameOverCallback.this.hasRecVideo);
                        // eatGameFlags[0] marks the game-over request as answered, so the
                        // generation callback can hide loading and show share.
                        ChatFraUpliveGameOverCallback.this.uplive.eatGameFlags[0] = true;
                        // Only result 1 with data counts as success; other results stop after the
                        // flag is set.
                        if (result == 1 && data != null) {
                            ChatFraUpliveGameOverCallback.this.uplive.sendGameMessage(2, String.valueOf(ChatFraUpliveGameOverCallback.this.score));
                            if (ChatFraUpliveGameOverCallback.this.uplive.liveGameStateManager != null) {
                                // Reset the eat game's state
                                LiveGameStateManager manager = ChatFraUpliveGameOverCallback.this.uplive.liveGameStateManager;
                                LiveGame game = LiveGame.EAT;
                                if (game != null) {
                                    LiveGameState state;
                                    // Status 0 is written to the stored state, or to one built
                                    // from the game name, and put back in the map.
                                    if (manager.activeStates.containsKey(game)) {
                                        state = manager.activeStates.get(game);
                                    } else {
                                        state = LiveGameState.createByName(game.name());
                                    }
                                    state.status = 0;
                                    manager.activeStates.put(game, state);
                                }
                            }
                            if (ChatFraUpliveGameOverCallback.this.uplive.eatGameDialog != null && ChatFraUpliveGameOverCallback.this.uplive.eatGameDialog.isShowing()) {
                                ChatFraUpliveGameOverCallback.this.uplive.eatGameDialog.stopGame();
                                ChatFraUpliveGameOverCallback.this.uplive.eatGameDialog.close();
                            }
                            // After onSave, or while an end dialog is open, the share or end
                            // dialog is not shown again.
                            if (ChatFraUpliveGameOverCallback.this.uplive.afterOnSave) {
                                return;
                            }
                            if (ChatFraUpliveGameOverCallback.this.uplive.gameEndDialog != null) {
                                return;
                            }
                            EatGameOverMessage.Result gameOverResult = (EatGameOverMessage.Result) data;
                            // With a recorded video, share shows here only if generation already
                            // finished, succeeded and produced video info; otherwise the
                            // generation callback shows it.
                            if (ChatFraUpliveGameOverCallback.this.hasRecVideo) {
                                EatDataController.getInstance().overResult = gameOverResult;
                                boolean isPaused = EatDataController.getInstance().isPaused;
                                VidInfo videoInfo = EatDataController.getInstance().videoInfo;
                                StringBuilder stringBuilder = new StringBuilder("ChatFraUplive :: requestGameOver: generateSuccess = ");
                                stringBuilder.append(isPaused);
                                stringBuilder.append(" uploadVidInfo == null ? ");
                                stringBuilder.append(videoInfo == null);
                                stringBuilder.append(" generate finish = ");
                                stringBuilder.append(ChatFraUpliveGameOverCallback.this.uplive.eatGameFlags[1]);
                                LogHelper.d("EatGame", stringBuilder.toString());
                                if (ChatFraUpliveGameOverCallback.this.uplive.eatGameFlags[1] && isPaused && videoInfo != null) {
                                    ChatFraUpliveGameOverCallback.this.uplive.showEatGameShare();
                                }
                            } else {
                                ChatFraUpliveGameOverCallback.this.uplive.entryManager.refreshVisibility();
                                ChatFraUpliveGameOverCallback.this.uplive.gameEndDialog = DefaultEatGameEndDialogFragment.newInstance(ChatFraUpliveGameOverCallback.this.uplive.videoDataInfo, ChatFraUpliveGameOverCallback.this.score, gameOverResult.proportion, gameOverResult.selfRank);
                                ((DefaultEatGameEndDialogFragment) ChatFraUpliveGameOverCallback.this.uplive.gameEndDialog).dismissListener = new DefaultEatGameEndDialogFragment.OnDismissListener() {
                                    @Override
                                    public final void onDismiss() {
                                        ChatFraUpliveGameOverCallback.this.uplive.gameEndDialog = null;
                                    }
                                };
                                ChatFraUpliveGameOverCallback.this.uplive.gameEndDialog.show(ChatFraUpliveGameOverCallback.this.uplive.getChildFragmentManager(), "DefaultEatGameEndDialogFragment");
                            }
                            ChatFraUplive.sendGameOverReport(ChatFraUpliveGameOverCallback.this.uplive, ChatFraUpliveGameOverCallback.this.score, ChatFraUpliveGameOverCallback.this.gameTime, gameOverResult.selfRank, gameOverResult.proportion);
                        }
                    }
                }
            }
        });
    }
}
