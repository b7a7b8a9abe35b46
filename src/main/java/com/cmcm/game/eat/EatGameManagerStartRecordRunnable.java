/*
 * Starts recording video during the live stream when run, provided the manager has a record client
 * and canRecord() allows it.
 */
package com.cmcm.game.eat;

public final class EatGameManagerStartRecordRunnable implements Runnable {
    final EatGameManager manager;

    public EatGameManagerStartRecordRunnable(EatGameManager eatGameManager) {
        this.manager = eatGameManager;
    }

    @Override
    public final void run() {
        // Both checks are evaluated at run time, so a client bound after construction still
        // counts.
        if (this.manager.recordClient != null && this.manager.canRecord()) {
            this.manager.recordClient.startRecordVideoWhileLive();
        }
        if (this.manager.listener != null) {
            IEatGameControl.OnEatGameListener onEatGameListener = this.manager.listener;
        }
    }
}
