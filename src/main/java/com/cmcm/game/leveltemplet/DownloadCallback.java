/*
 * Watches the download of one vid's zip, which LevelTempletSrcManager.downloadActive starts. When
 * the request is ready to unzip, it marks the manager READY, sends a success message with the
 * current user id, and then activates that vid. A failed request sets the state to FAILED. Any
 * other update is ignored, so the state stays at DOWNLOADING.
 */
package com.cmcm.game.leveltemplet;

import com.cm.common.download.DownloadObserver;
import com.cm.common.download.DownloadRequest;
import com.cm.common.util.BackgroundThread;
import com.cm.common.http.HttpManager;
import com.cmcm.game.leveltemplet.LevelTempletSrcManager.LoadState;
import com.cmcm.game.leveltemplet.message.LevelTempletZipSuccessMessage;
import com.cmcm.user.account.AccountManager;

final class DownloadCallback implements DownloadObserver {
    final LevelTempletSrcManager manager;
    final String vid;

    /**
     * The vid is captured here because the download request itself is not used to find which
     * template to activate.
     */
    DownloadCallback(LevelTempletSrcManager levelTempletSrcManager, String str) {
        this.manager = levelTempletSrcManager;
        this.vid = str;
    }

    @Override
    public final void onUpdate(DownloadRequest downloadRequest) {
        if (downloadRequest.isReadyToUnzip()) {
            LevelTempletSrcManager.updateState(this.manager, LoadState.READY);
            LevelTempletZipSuccessMessage message = new LevelTempletZipSuccessMessage(AccountManager.getInstance().getUserId());
            HttpManager.getInstance();
            HttpManager.send(message);
            // activate is posted to the background thread so that config parsing does not run
            // inside the observer callback. By the time it runs, the state already reads READY.
            BackgroundThread.post(new Runnable() {
                @Override
                public final void run() {
                    DownloadCallback.this.manager.activate(DownloadCallback.this.vid);
                }
            });
        } else if (downloadRequest.isFailed()) {
            LevelTempletSrcManager.updateState(this.manager, LoadState.FAILED);
        }
    }
}
