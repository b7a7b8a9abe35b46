/*
 * Sends analytics events for coin drop successes and clicks through DualTracerImpl, each tagged
 * with the current account's user id and the video id. reportClick is a shortcut to
 * reportClickDetail with source 1, button 1 and status 0.
 */
package com.torrovex.cmvideo.chat.bonus;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.user.account.AccountManager;

public class BonusReport {
    public static void reportSuccess(String videoId, int coindropType, int coinType, int giftId, int giftNumber, int action) {
        BaseTracer tracer = DualTracerImpl.create("kewl_coindrop_success")
                .putString("userid2", AccountManager.getInstance().getUserId()).putString("liveid2", videoId);
        // The coindropType argument fills the "kid" key and coinType fills "coindrop_type", so the
        // argument names do not match the keys.
        tracer.put("kid", coindropType);
        tracer.put("coindrop_type", coinType);
        tracer.put("gift_id", giftId);
        tracer.put("gift_num", giftNumber);
        tracer.put("act", action);
        tracer.report();
    }

    public static void reportClick(String videoId, int coindropType, String coindropId, int coinType) {
        reportClickDetail(videoId, coindropType, coindropId, coinType, 1, 1, 0);
    }

    public static void reportClickDetail(String videoId, int coindropType, String coindropId,
                                         int coinType, int source, int button, int coinNumStatus) {
        // Only the click event enables the secondary tracer; the extra fields and report() go
        // through the tracer that putString returns.
        BaseTracer tracer = DualTracerImpl.create("kewl_coindrop_click").setSecondaryEnabled(true)
                .putString("userid2", AccountManager.getInstance().getUserId()).putString("liveid2", videoId);
        tracer.put("kid", coindropType);
        BaseTracer detailTracer = tracer.putString("treasure_id", coindropId);
        detailTracer.put("receive_gold", coinType);
        detailTracer.put("treasure", source);
        detailTracer.put("butten", button);
        detailTracer.put("status", coinNumStatus);
        detailTracer.report();
    }
}
