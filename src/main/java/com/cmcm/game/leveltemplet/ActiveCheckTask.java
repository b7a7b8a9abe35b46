/*
 * Runs as the background fallback when the template query gives no usable result. If the directory
 * for the manager's last recorded active vid exists, it marks the state READY and loads that vid's
 * config. Otherwise it puts the state back to IDLE.
 */
package com.cmcm.game.leveltemplet;

import com.cmcm.game.leveltemplet.LevelTempletSrcManager.LoadState;

final class ActiveCheckTask implements Runnable {
    final LevelTempletSrcManager manager;

    ActiveCheckTask(LevelTempletSrcManager levelTempletSrcManager) {
        this.manager = levelTempletSrcManager;
    }

    @Override
    public final void run() {
        if (LevelTempletSrcManager.isActiveDirExists(this.manager.activeVid)) {
            LevelTempletSrcManager.updateState(this.manager, LoadState.READY);
            this.manager.activate(this.manager.activeVid);
            return;
        }
        LevelTempletSrcManager.updateState(this.manager, LoadState.IDLE);
    }
}
