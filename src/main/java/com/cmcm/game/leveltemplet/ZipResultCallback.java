/*
 * Receives the template query result and hands the follow-up to a background task. A result code
 * of 1 together with a LevelTempletZipMessage.Result runs ZipResultTask. Any other outcome runs
 * ActiveCheckTask, which falls back to the last recorded active vid. The manager's loading flag is
 * then cleared.
 */
package com.cmcm.game.leveltemplet;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.util.BackgroundThread;
import com.cmcm.game.leveltemplet.message.LevelTempletZipMessage;

public final class ZipResultCallback implements AsyncActionCallback {
    final LevelTempletSrcManager manager;

    public ZipResultCallback(LevelTempletSrcManager levelTempletSrcManager) {
        this.manager = levelTempletSrcManager;
    }

    @Override
    public final void onResult(int i, Object obj) {
        LevelTempletZipMessage.Result result;
        if (i != 1 || obj == null || !(obj instanceof LevelTempletZipMessage.Result) || (result = (LevelTempletZipMessage.Result) obj) == null) {
            BackgroundThread.post(new ActiveCheckTask(this.manager));
        } else {
            BackgroundThread.post(new ZipResultTask(this.manager, result));
        }
        // The flag is cleared right after posting, before the posted task has necessarily run.
        this.manager.loading = false;
    }
}
