/*
 * Static helpers that each build one tracer event tagged with the current account's user id and
 * the live id, add event-specific fields, and report it at once.
 */
package com.torrovex.cmvideo.chat.gift_v2;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.user.account.AccountManager;

public class FirstRechargeReport {
    /**
     * Sends both the given uid and the current account's id. The source goes under the key sorce,
     * spelled as it stands.
     */
    public static void reportFirstCharge(String liveId, String uid, int source, int action) {
        BaseTracer kTracer = DualTracerImpl.create("kewl_first_charge").putString("u_userid", uid).putString("liveid2", liveId)
                .putString("userid2", AccountManager.getInstance().getUserId());
        kTracer.put("sorce", source);
        kTracer.put("act", action);
        kTracer.report();
    }

    public static void reportMsgAction(String liveId, int sourceType, int action, int buttonId) {
        BaseTracer kTracer = DualTracerImpl.create("kewl_msg_act").putString("userid2", AccountManager.getInstance().getUserId()).putString("liveid2", liveId);
        kTracer.put("msg_type", sourceType);
        kTracer.put("act", action);
        kTracer.put("kid", buttonId);
        kTracer.report();
    }

    /**
     * bubble_type is fixed at 1, and the argument is sent as act; the guide's close handler passes
     * 2.
     */
    public static void reportBubbleAction(String liveId, int bubbleSource) {
        BaseTracer kTracer = DualTracerImpl.create("kewl_bubble_act").putString("userid2", AccountManager.getInstance().getUserId()).putString("liveid2", liveId);
        kTracer.put("bubble_type", 1);
        kTracer.put("act", bubbleSource);
        kTracer.report();
    }
}
