package com.torrovex.cmvideo.chat.activity;

import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.torrovex.cmvideo.chat.gift_v2.FirstRechargeReport;
import com.torrovex.cmvideo.chat.msgcontent.GuideSpeakMsgContent;

/**
 * Adds the new-user prompt to speak; skipped until the chat room, adapter and input bar all exist.
 */
final class ChatFraWatchLiveGuideSpeakRunnable
    implements Runnable
{

    final ChatFraWatchLive fragment;
ChatFraWatchLiveGuideSpeakRunnable(ChatFraWatchLive livefragment)
{
    fragment = livefragment;
}

@Override
public final void run()
{
    if (fragment.roomId == null || fragment.messageList == null || fragment.inputBar == null)
        return;
    GuideSpeakMsgContent guidespeakmsgcontent = new GuideSpeakMsgContent(fragment.getString(R.string.new_user_guide_speak, new Object[] {
        AccountManager.getInstance().getCurrentAccount().nickname
    }));
    fragment.onLocalMessage(guidespeakmsgcontent);
    FirstRechargeReport.reportMsgAction(fragment.getReportVid(), 4, 1, 2);
}
}
