package com.torrovex.cmvideo.chat.util;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.user.account.AccountManager;

/**
 * Reports gift sending in a PK: the viewer's actions on the PK gift entries, and each gift sent to
 * one side of the PK.
 */
public class PkgameSendGiftReport {

    public static final PkgameSendGiftReport INSTANCE = new PkgameSendGiftReport();

    private PkgameSendGiftReport() {
    }

    public static void report(int action) {
        BaseTracer tracer = new BaseTracerImpl("kewl_pkgame_sendgift_action");
        tracer.put("action", action);
        tracer.putString("userid", AccountManager.getInstance().getUserId()).report();
    }

    public static void reportGiftClick(int source) {
        BaseTracer tracer = new BaseTracerImpl("kewl_pkgame_gift_click");
        tracer.put("source", source);
        tracer.putString("userid", AccountManager.getInstance().getUserId()).report();
    }

    public static void report(String videoId, String liveId, String pkRoomId, String extra, boolean toAnchor,
                              int giftId, int gold) {
        BaseTracer tracer = new BaseTracerImpl("kewl_pkgame_sendgift");
        tracer.putString("vid", videoId).putString("liveid2", liveId).putString("pkid", pkRoomId).putString("extra", extra);
        tracer.put("target", toAnchor ? 1 : 2);
        tracer.put("giftid", giftId);
        tracer.put("gold", gold);
        tracer.putString("userid", AccountManager.getInstance().getUserId()).report();
    }
}
