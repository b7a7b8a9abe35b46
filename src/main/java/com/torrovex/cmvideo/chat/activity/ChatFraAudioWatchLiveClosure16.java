package com.torrovex.cmvideo.chat.activity;

import com.cmcm.user.account.AccountInfo;
import com.torrovex.cmvideo.chat.msgcontent.ActressAskFollowerMsgContent;

final class ChatFraAudioWatchLiveClosure16 implements Runnable {
    ChatFraAudioWatchLiveClosure16(ChatFraAudioWatchLive live) {
        this.live = live;
    }
    final ChatFraAudioWatchLive live;
    @Override
    public final void run() {
        // hostInfo may be null, and then no message is added. The check also skips it once
        // askFollowerSent is set.
        AccountInfo accountInfo = live.hostInfo;
        if (!live.askFollowerSent && accountInfo != null) {
            live.addMessage(new ActressAskFollowerMsgContent(accountInfo.nickname, accountInfo.face, accountInfo.userId));
        }
    }
}
