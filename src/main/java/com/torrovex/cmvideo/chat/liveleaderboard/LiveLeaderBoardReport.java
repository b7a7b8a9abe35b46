/*
 * Builds one tracer report per call with the action code, a types value derived from it, and the
 * anchor, room and viewer ids, and sends it.
 */
package com.torrovex.cmvideo.chat.liveleaderboard;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.base.DualTracerImpl;

/**
 * Liveleaderboard 榜单上报
 */
public class LiveLeaderBoardReport {
    /**
     * uidB 主播id
     * vid  直播间vid
     * uidC 观众id
     */
    public static void reportBikiniAction(int act,String uidB,String vid,String uidC){
        BaseTracer tracer = DualTracerImpl.b("lm_bikini");
        int types;
        // The cut is at 18. act 18 (or any negative value) gives types 1, and act 19 gives types
        // 2.
        if(act <= 18){
            types = 1;
        }else {
            types = 2;
        }
        tracer.a("types",types);
        tracer.a("act",act);
        tracer.b("uidb",uidB).b("vid",vid).b("uidc",uidC);
        tracer.report();
    }
}
