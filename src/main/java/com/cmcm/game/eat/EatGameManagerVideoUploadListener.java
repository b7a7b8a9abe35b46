/*
 * Maps upload callbacks for the recorded game video onto the game listener. Success reports a true
 * state change and then posts sharing of manager.vidInfo to the handler. Errors and messages
 * report false, and progress values are forwarded through onScoreUpdated.
 */
package com.cmcm.game.eat;

import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.shortvideo.presenter.VidInfo;

final class EatGameManagerVideoUploadListener implements VidInfo.OnUploadListener {
    final EatGameManager manager;

    EatGameManagerVideoUploadListener(EatGameManager eatGameManager) {
        this.manager = eatGameManager;
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onSuccess2(FeedBO feedBO) {
        new StringBuilder("EatGameManager :: onSuccess() params: feedBO = [").append(feedBO).append("]");
        if (this.manager.listener != null) {
            this.manager.listener.onGameStateChanged(true);
        }
        if (this.manager.handler != null) {
            // Sharing runs only if a handler exists; the state change above is reported either
            // way.
            this.manager.handler.post(new Runnable() {
                @Override
                public final void run() {
                    EatGameManager.shareGameVideo(EatGameManagerVideoUploadListener.this.manager, EatGameManagerVideoUploadListener.this.manager.vidInfo);
                }
            });
        }
    }

    @Override
    public final void onError(VidInfo.ErrorCode errorCode) {
        new StringBuilder("EatGameManager :: onFailure() params: errorCode = [").append(errorCode).append("]");
        if (this.manager.listener != null) {
            this.manager.listener.onGameStateChanged(false);
        }
    }

    @Override
    public final void onProgress3(int i) {
        new StringBuilder("EatGameManager :: onProgress() params: progress = [").append(i).append("]");
        if (this.manager.listener != null) {
            // The upload progress value is passed unchanged as the score argument.
            this.manager.listener.onScoreUpdated(i);
        }
    }

    @Override
    public final void onMessage(String str) {
        new StringBuilder("EatGameManager :: onFileNotExist() params: msg = [").append(str).append("]");
        if (this.manager.listener != null) {
            // Any message is treated as a failure, the same as onError.
            this.manager.listener.onGameStateChanged(false);
        }
    }
}
