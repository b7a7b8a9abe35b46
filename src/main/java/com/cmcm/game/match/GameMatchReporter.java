/*
 * Sends one kewl_H5Game tracer record per report call, tagged with entrance, current user id,
 * page, act and game id.
 */
package com.cmcm.game.match;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.user.account.AccountManager;

public class GameMatchReporter {
    /**
     * Static and mutable, so later reports use whatever value was last assigned.
     */
    public static byte entrance = 101;

    public static final void report(byte page, int act, String gameId) {
        BaseTracer tracer = new BaseTracerImpl("kewl_H5Game")
                .putShort("pkgame_entrance", (short) entrance)
                .putString("userid2", AccountManager.getInstance().getUserId())
                .putShort("page", (short) page);
        tracer.put("act", act);
        tracer.putString("game_id", gameId).report();
    }

}
