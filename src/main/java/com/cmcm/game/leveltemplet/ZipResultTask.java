/*
 * Applies a successful template query result on a background thread. When the result reports an
 * active template, it records that vid, and if the vid's files are present it marks READY and
 * activates them. On confirmed activation it preloads the detail and rank H5 pages on the main
 * thread. If activation fails or the files are absent, it clears all actives and downloads the
 * vid's zip. A result with no active template just clears.
 */
package com.cmcm.game.leveltemplet;

import android.text.TextUtils;

import com.cm.common.run.MainThreadHandler;
import com.cm.common.webview.CMWebViewPreLoad;
import com.cmcm.game.leveltemplet.LevelTempletSrcManager.LoadState;
import com.cmcm.game.leveltemplet.message.LevelTempletZipMessage;

final class ZipResultTask implements Runnable {
    final LevelTempletSrcManager manager;
    final LevelTempletZipMessage.Result result;

    ZipResultTask(LevelTempletSrcManager levelTempletSrcManager, LevelTempletZipMessage.Result result2) {
        this.manager = levelTempletSrcManager;
        this.result = result2;
    }

    @Override
    public final void run() {
        if (this.result.hasActive) {
            this.manager.activeVid = this.result.activeId;
            if (LevelTempletSrcManager.isActiveDirExists(this.result.activeId)) {
                LevelTempletSrcManager.updateState(this.manager, LoadState.READY);
                // Activation counts as confirmed only if the parsed config's "activevid" matches
                // the result's vid. A config naming another vid is treated like a failure and
                // leads to a fresh download.
                if (this.manager.activate(this.result.activeId) && this.manager.stringValues != null && TextUtils.equals(this.manager.stringValues.get("activevid"), this.result.activeId)) {
                    MainThreadHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            // Both URLs come from the string values that the activate call above
                            // has just loaded.
                            CMWebViewPreLoad.getInstance().preloadUrl(LevelTempletSrcManager.getInstance().getString("detailH5"));
                            CMWebViewPreLoad.getInstance().preloadUrl(LevelTempletSrcManager.getInstance().getString("rankH5"));
                        }
                    });
                    return;
                }
                // The clear must come first. downloadActive refuses to start while the vid's
                // directory still exists, and clearActives also moves the state from READY back to
                // IDLE.
                LevelTempletSrcManager.clearActives(this.manager);
                LevelTempletSrcManager.downloadActive(this.manager, this.result.activeId, this.result.zipUrl);
                return;
            }
            LevelTempletSrcManager.clearActives(this.manager);
            LevelTempletSrcManager.downloadActive(this.manager, this.result.activeId, this.result.zipUrl);
            return;
        }
        LevelTempletSrcManager.clearActives(this.manager);
    }
}
