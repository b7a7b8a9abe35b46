/*
 * Builds one kewl_video_gift tracking event per call and reports it. The event carries the gift
 * id, gold, video id, gift type, the isPkGift value under the key "success", the vuid as secvuid
 * and the signed-in user's id as senduid.
 */
package com.cmcm.shortvideo.gift;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.user.account.AccountManager;

public class ShortGiftReport {
    public static void reportGiftSend(String giftId, String gold, String sourceId, int giftType,
            int isPkGift, String vuid) {
        BaseTracer tracer = new BaseTracerImpl("kewl_video_gift")
                .putString("kid", giftId)
                .putString("gold", gold)
                .putString("videoid", sourceId);
        tracer.put("types", giftType);
        tracer.put("success", isPkGift);
        tracer.putString("secvuid", vuid)
                .putString("senduid", AccountManager.getInstance().getUserId())
                .report();
    }
}
