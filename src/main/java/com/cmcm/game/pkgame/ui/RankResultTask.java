/*
 * Runs on the control's main handler and applies a rank result only when code is 1 and the object
 * is a PKGameGetRankMessage.Result. It copies the result's hosts and type into a new
 * PKGameHostRankContent and passes that to updateHostRank; any other result is dropped.
 */
package com.cmcm.game.pkgame.ui;

import com.cmcm.game.pkgame.message.PKGameHostRankContent;
import com.cmcm.game.pkgame.net.PKGameGetRankMessage;

final class RankResultTask implements Runnable {
    final int code;
    final Object obj;
    final PKAudienceControlRankResultCallback closure;

    RankResultTask(PKAudienceControlRankResultCallback closure, int code, Object obj) {
        this.closure = closure;
        this.code = code;
        this.obj = obj;
    }

    @Override
    public final void run() {
        if (this.code == 1 && this.obj != null && (this.obj instanceof PKGameGetRankMessage.Result)) {
            PKGameGetRankMessage.Result result = (PKGameGetRankMessage.Result) this.obj;
            if (result != null) {
                PKGameHostRankContent pKGameHostRankContent = new PKGameHostRankContent();
                pKGameHostRankContent.hosts = result.hosts;
                pKGameHostRankContent.type = result.type;
                this.closure.control.updateHostRank(pKGameHostRankContent);
            }
        }
    }
}
