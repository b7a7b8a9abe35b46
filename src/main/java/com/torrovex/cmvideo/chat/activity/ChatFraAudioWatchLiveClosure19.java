package com.torrovex.cmvideo.chat.activity;

import com.cmcm.user.account.AccountManager;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.torrovex.cmvideo.chat.wordcheck.WordChecker;

import de.greenrobot.event.EventBus;

final class ChatFraAudioWatchLiveClosure19 implements Runnable {
    final String text;
    final ChatFraAudioWatchLive live;

    ChatFraAudioWatchLiveClosure19(ChatFraAudioWatchLive live, String content) {
        this.live = live;
        this.text = content;
    }

    /**
     * The check result is broadcast on the EventBus for every message. The answer is sent and the
     * list refreshed only while the page is active.
     */
    public final void run() {
        boolean containsSensitiveWord
                = WordChecker.getInstance().checkText(this.text, this.live.roomId);
        EventBus.getDefault().post(new IMStateMachine.PlainText(this.text, containsSensitiveWord));

        if (this.live.isActive()) {
            this.live.sendAnswer(this.text);
            this.live.mainHandler.post(new SensitiveWordCheckFollowUpTask(this));
        }
        // Logged even when the page is inactive, so each checked message leaves one log line.
        KewlLiveLogger.log("ChatFraWatchLive:containsSensitiveWord badContent: "
                + containsSensitiveWord + " uid: " + AccountManager.getInstance().getUserId()
                + " vid: " + this.live.videoId + " " + this.text);
    }
}
