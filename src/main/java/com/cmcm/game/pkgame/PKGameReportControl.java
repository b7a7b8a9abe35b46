/*
 * Sends PK game analytics events through the tracer library. Each method builds one tracer under a
 * fixed event name and fills it from its arguments, the current account and the shared room state.
 * It then reports the event once. Fields are added by chaining, and later puts are made on the
 * tracer that putString returns.
 */
package com.cmcm.game.pkgame;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.user.account.AccountManager;

//PK游戏相关统计
public class PKGameReportControl {

    //匹配过程统计
    public static void reportPkMatch(int matching, int matchType, String liveId,
                                     String pkId, int uv, int diamond,
                                     int matchingTime, String ruid) {
        BaseTracer tracer = new BaseTracerImpl("kewl_live_pkgame_match").putString("userid2", AccountManager.getInstance().getUserId())
                .putString("liveid2", liveId).putString("pkid", pkId);
        tracer.put("matching", matching);
        tracer.put("uv", uv);
        // level2 takes the current account's createTime narrowed to int; getCurrentAccount() is
        // dereferenced without a check, so it must return an account here.
        tracer.put("level2", (int) AccountManager.getInstance().getCurrentAccount().createTime);
        tracer.put("diamond", diamond);
        tracer.put("matchingtime", matchingTime);
        BaseTracer tracer1 = tracer.putString("ruid", ruid);
        // The opponent's ruv, rlevel and rdiamond fields are sent as 0 in both report methods.
        tracer1.put("ruv", 0);
        tracer1.put("rlevel", 0);
        tracer1.put("rdiamond", 0);
        tracer1.put("matchtype", matchType);
        // beamstep is the static room progress held by PkGameVcallQavControl at the moment of
        // reporting, not a value passed in by the caller.
        tracer1.put("beamstep", PkGameVcallQavControl.roomState);
        tracer1.report();
    }

    public static void reportPkPlaying(int action, int matchType, String liveId,
                                       String pkId, int uv, int diamond,
                                       int gameTime, String ruid, String pkTitle,
                                       String punishTitle, int pkTime, int punishTime) {
        BaseTracer tracer = new BaseTracerImpl("kewl_live_pkgame_playing").putString("pkid", pkId);
        tracer.put("action", action);
        BaseTracer tracer1 = tracer.putString("userid2", AccountManager.getInstance().getUserId());
        tracer1.put("uv", uv);
        tracer1.put("level2", (int) AccountManager.getInstance().getCurrentAccount().createTime);
        tracer1.put("diamond", diamond);
        tracer1.put("gametime", gameTime);
        BaseTracer tracer2 = tracer1.putString("ruid", ruid);
        tracer2.put("ruv", 0);
        tracer2.put("rlevel", 0);
        tracer2.put("rdiamond", 0);
        // Only the playing event carries the live id after the opponent fields, together with the
        // PK and punish titles and their times.
        BaseTracer tracer3 = tracer2.putString("liveid2", liveId).putString("pktitle", pkTitle).putString("punishtitle", punishTitle);
        tracer3.put("pktime", pkTime);
        tracer3.put("punishtime", punishTime);
        tracer3.put("matchtype", matchType);
        tracer3.report();
    }
}
