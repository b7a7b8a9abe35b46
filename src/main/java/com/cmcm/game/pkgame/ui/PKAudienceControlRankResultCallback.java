/*
 * Forwards an async rank result to the control's main handler as a RankResultTask, so the update
 * runs on that handler's thread.
 */
package com.cmcm.game.pkgame.ui;

import com.cm.common.common.AsyncActionCallback;

final class PKAudienceControlRankResultCallback implements AsyncActionCallback {
    final PKAudienceControl control;

    PKAudienceControlRankResultCallback(PKAudienceControl control) {
        this.control = control;
    }

    @Override
    public final void onResult(int code, Object obj) {
        this.control.mainHandler.post(new RankResultTask(this, code, obj));
    }
}
