package com.torrovex.cmvideo.chat.activity;

import com.torrovex.cmvideo.chat.gift_v2.FirstRechargeReport;
import com.torrovex.cmvideo.chat.msgcontent.GuideSendGiftMsgContent;

/**
 * Adds the gift-sending guide once the chat room and adapter exist and the tip manager allows
 * "newgift_tip".
 */
final class ChatFraWatchLiveGuideSendGiftRunnable
    implements Runnable
{

    final ChatFraWatchLive fragment;
ChatFraWatchLiveGuideSendGiftRunnable(ChatFraWatchLive livefragment)
{
    fragment = livefragment;
}

@Override
public final void run()
{
    if (fragment.roomId == null || fragment.messageList == null)
        return;
    if (fragment.liveDataManager != null && fragment.liveDataManager.isShown("newgift_tip"))
    {
        GuideSendGiftMsgContent guidesendgiftmsgcontent = new GuideSendGiftMsgContent();
        fragment.onLocalMessage(guidesendgiftmsgcontent);
        FirstRechargeReport.reportMsgAction(fragment.getReportVid(), 5, 1, 2);
    }
}
}
