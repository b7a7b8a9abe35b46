package com.torrovex.cmvideo.chat.activity;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.livesdk.R;
import com.torrovex.cmvideo.chat.gift_v2.FirstRechargeReport;
import com.torrovex.cmvideo.chat.msgcontent.GuidePKMsgContent;

/**
 * Posts the one-time PK guide message into chat when PK is available and the guide is still due.
 */
final class ChatFraUplivePkGuideRunnable implements Runnable {
    final ChatFraUplive uplive;

    ChatFraUplivePkGuideRunnable(ChatFraUplive chatFraUplive) {
        this.uplive = chatFraUplive;
    }

    @Override
    public final void run() {
        if (this.uplive.isPkAvailable() && this.uplive.shouldShowPkGuide()) {
            GuidePKMsgContent guidePKMsgContent = new GuidePKMsgContent(ApplicationDelegate.getContext().getString(R.string.guide_pk_message));
            this.uplive.appendMessage(guidePKMsgContent);
            // Saving false for show_pk_guide is what stops the guide from being posted again.
            ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveBoolean("show_pk_guide", false);
            FirstRechargeReport.reportMsgAction(this.uplive.liveId, 3, 1, 1);
        }
    }
}
