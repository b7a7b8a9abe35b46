package com.torrovex.cmvideo.chat.util;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.user.account.AccountManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Reports of the live-start page's modes (single, multi-guest ...): which modes were shown (each
 * once until cleared), mode switches, the multi-guest check, sharing and the start button.
 */
public class SevenLiveReport {

    public final Set<Integer> shownModes = new HashSet<>();

    public void addShownMode(int mode, String liveId) {
        if (this.shownModes.add(mode)) {
            BaseTracer tracer = new BaseTracerImpl("kewl_sevenlive_mode_show");
            tracer.put("mode", mode);
            tracer.putString("liveid2", liveId).putString("userid2", AccountManager.getInstance().getUserId()).report();
        }
    }

    public static void reportModeSwitch(int mode, String liveId) {
        BaseTracer tracer = new BaseTracerImpl("kewl_sevenlive_mode_switch");
        tracer.put("mode", mode);
        tracer.putString("liveid2", liveId).putString("userid2", AccountManager.getInstance().getUserId()).report();
    }

    public static void reportCheckResult(int checkType, String liveId) {
        BaseTracer tracer = new BaseTracerImpl("kewl_sevenlive_check");
        tracer.put("check_type", checkType);
        tracer.putString("liveid2", liveId).putString("userid2", AccountManager.getInstance().getUserId()).report();
    }

    public static void reportShareChannel(int channelId, String liveId) {
        BaseTracer tracer = new BaseTracerImpl("kewl_sevenlive_share");
        tracer.put("channel", channelId);
        tracer.putString("liveid2", liveId).putString("userid2", AccountManager.getInstance().getUserId()).report();
    }

    public static void reportStartClick(boolean hasTitle, int source) {
        BaseTracer tracer = new BaseTracerImpl("kewl_sevenlive_start");
        tracer.put("has_title", hasTitle ? 1 : 2);
        tracer.put("source", source);
        tracer.putString("userid2", AccountManager.getInstance().getUserId()).report();
    }
}
