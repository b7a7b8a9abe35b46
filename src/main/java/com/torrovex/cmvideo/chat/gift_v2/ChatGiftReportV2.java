package com.torrovex.cmvideo.chat.gift_v2;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.user.account.AccountManager;

/**
 * Reports the live room's gift panel: the tab and gift selected, the panel state, the grade and
 * price, the send result and which recharge entry was used.
 */
public class ChatGiftReportV2 {

    public static void report(String liveId, String source, String tabKey, String panelType, String giftId,
                              String giftType, String tabType, String grade, String result, String price,
                              String recharge) {
        BaseTracer tracer = new BaseTracerImpl("kewl_gift_panel_v2");
        tracer.putString("liveid2", liveId).putString("source", source).putString("tab", tabKey)
                .putString("panel_type", panelType).putString("giftid", giftId).putString("gift_type", giftType)
                .putString("tab_type", tabType).putString("grade", grade).putString("result", result)
                .putString("price", price).putString("recharge", recharge)
                .putString("userid2", AccountManager.getInstance().getUserId()).report();
    }
}
