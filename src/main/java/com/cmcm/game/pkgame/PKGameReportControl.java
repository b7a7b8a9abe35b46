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
        // Match report. Fields about the opponent's level, viewers and diamonds are always sent as
        // 0.
        BaseTracer tracer = new BaseTracerImpl("kewl_live_pkgame_match").putString("userid2", AccountManager.getInstance().getUserId())
                .putString("liveid2", liveId).putString("pkid", pkId);
        tracer.putInt("matching", matching);
        tracer.putInt("uv", uv);
        tracer.putInt("level2", (int) AccountManager.getInstance().getCurrentAccount().createTime);
        tracer.putInt("diamond", diamond);
        tracer.putInt("matchingtime", matchingTime);
        BaseTracer tracer1 = tracer.putString("ruid", ruid);
        tracer1.putInt("ruv", 0);
        tracer1.putInt("rlevel", 0);
        tracer1.putInt("rdiamond", 0);
        tracer1.putInt("matchtype", matchType);
        // beamstep is the static room state of the vcall control at the moment of sending, from 0
        // to 3.
        tracer1.putInt("beamstep", PkGameVcallQavControl.roomState);
        tracer1.report();
    }

    /**
     * Report for the playing phase. Every opponent stat except ruid is sent as 0.
     */
    public static void reportPkPlaying(int action, int matchType, String liveId,
                                       String pkId, int uv, int diamond,
                                       int gameTime, String ruid, String pkTitle,
                                       String punishTitle, int pkTime, int punishTime) {
        BaseTracer tracer = new BaseTracerImpl("kewl_live_pkgame_playing").putString("pkid", pkId);
        tracer.putInt("action", action);
        BaseTracer tracer1 = tracer.putString("userid2", AccountManager.getInstance().getUserId());
        tracer1.putInt("uv", uv);
        tracer1.putInt("level2", (int) AccountManager.getInstance().getCurrentAccount().createTime);
        tracer1.putInt("diamond", diamond);
        tracer1.putInt("gametime", gameTime);
        BaseTracer tracer2 = tracer1.putString("ruid", ruid);
        tracer2.putInt("ruv", 0);
        tracer2.putInt("rlevel", 0);
        tracer2.putInt("rdiamond", 0);
        // Chained calls: each put returns the tracer, so the fields land on the same report.
        BaseTracer tracer3 = tracer2.putString("liveid2", liveId).putString("pktitle", pkTitle).putString("punishtitle", punishTitle);
        tracer3.putInt("pktime", pkTime);
        tracer3.putInt("punishtime", punishTime);
        tracer3.putInt("matchtype", matchType);
        tracer3.report();
    }
}
