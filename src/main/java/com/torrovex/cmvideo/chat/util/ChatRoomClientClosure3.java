package com.torrovex.cmvideo.chat.util;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.user.account.AccountManager;

/**
 * Reports how many chat messages arrived since the previous report.
 */
final class ChatRoomClientClosure3 implements Runnable {
    final ChatRoomClient client;
    final boolean isCmim;
    final String liveId;

    ChatRoomClientClosure3(ChatRoomClient chatRoomClient, String str, boolean z) {
        this.client = chatRoomClient;
        this.liveId = str;
        this.isCmim = z;
    }

    @Override
    public final void run() {
        // The counter is read once, so messages arriving during this run fall into the next
        // report's difference.
        int count = ChatRoomClient.receiveCount.get();
        int diff = count - ChatRoomClient.receiveCountBaseline;
        // The baseline advances even when nothing is reported, so a zero or negative difference is
        // dropped rather than carried forward.
        ChatRoomClient.receiveCountBaseline = count;
        if (diff > 0) {
            BaseTracer tracer = new BaseTracerImpl("kewl_70045").putString("userid2", AccountManager.getInstance().getUserId()).putString("liveid2", this.liveId);
            if (diff < 0) {
                diff = 0;
            }
            tracer.put("message", diff);
            // The kid value is 1 for CMIM and 2 for the other client.
            tracer.put("kid", this.isCmim ? 1 : 2);
            tracer.report();
        }
    }
}
