package com.torrovex.cmvideo.chat.gift_v2;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.user.account.AccountManager;

/**
 * Reports each step of sending a gift (panel shown, gift picked, send, result) from the live room,
 * letters and short videos, with the gift, its place in the panel and the receiver.
 */
public class GiftSendReport {

    public static final GiftSendReport INSTANCE = new GiftSendReport();

    private GiftSendReport() {
    }

    public static void report(int action, int result, int source, int scene, String tabTitle, String tabId,
                              int position, String giftId, String price, int giftType, String giftImg,
                              String videoId, String receiverUid, long sendTime, int count, long expireTime,
                              String extra, String label, int target, int sendSource) {
        BaseTracer tracer = new BaseTracerImpl("kewl_gift_send");
        tracer.put("action", action);
        tracer.put("result", result);
        tracer.put("source", source);
        tracer.put("scene", scene);
        tracer.putString("tab_title", tabTitle).putString("tab_id", tabId);
        tracer.put("position", position);
        tracer.putString("giftid", giftId).putString("price", price);
        tracer.put("gift_type", giftType);
        tracer.putString("gift_img", giftImg).putString("liveid2", videoId).putString("userid2", receiverUid);
        tracer.putString("send_time", String.valueOf(sendTime));
        tracer.put("count", count);
        tracer.putString("expire_time", String.valueOf(expireTime));
        tracer.putString("extra", extra).putString("label", label);
        tracer.put("target", target);
        tracer.put("send_source", sendSource);
        tracer.putString("userid", AccountManager.getInstance().getUserId()).report();
    }
}
