package com.cmcm.game.eat;

/**
 * Calls the same manager step as EatGameManagerRecordFinishListener, with true as the flag, and only when video info exists.
 */
public final class EatGameManagerVideoUploadTask implements Runnable {
    final EatGameManager manager;

    public EatGameManagerVideoUploadTask(EatGameManager eatGameManager) {
        this.manager = eatGameManager;
    }

    @Override
    public final void run() {
        if (this.manager.vidInfo != null) {
            EatGameManager.uploadGameVideo(this.manager, this.manager.vidInfo, true);
        }
    }
}
