/*
 * Reports one chat event to the analytics tracer, tagging it with the live id, the signed-in
 * user's id and the given official id.
 */
package com.torrovex.cmvideo.chat.util;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.user.account.AccountManager;

public class ChatInfocUtil {
    public static void reportChatEvent(String liveId, int officialId) {
        BaseTracer baseTracer = new BaseTracerImpl("kewl_70015")
                .putString("liveid2", liveId)
                .putString("userid2", AccountManager.getInstance().getUserId());
        baseTracer.put("offficialid", officialId);
        baseTracer.report();
    }
}
