/*
 * Runnable posted to the view's handler after a star click. When it runs, it passes the view's
 * current starInfo to the delegate's showStarInfo, and does nothing if no delegate is set.
 */
package com.cmcm.game.leveltemplet;

import android.view.View;

final class LevelTempletGameViewStarInfoTask implements Runnable {
    final LevelTempletGameView gameView;
    final View clickedView;
    LevelTempletGameViewStarInfoTask(LevelTempletGameView gameView, View clickedView) {
        this.gameView = gameView;
        this.clickedView = clickedView;
    }

    @Override
    public final void run() {
        if (this.gameView.delegate == null) {
            return;
        }
        int state = this.gameView.infoState;
        this.gameView.delegate.showStarInfo(this.gameView.starInfo);
    }
}
