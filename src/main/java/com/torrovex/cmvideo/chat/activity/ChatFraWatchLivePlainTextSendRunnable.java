package com.torrovex.cmvideo.chat.activity;

import com.cmcm.user.account.AccountManager;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.torrovex.cmvideo.chat.wordcheck.WordChecker;

import de.greenrobot.event.EventBus;

/**
 * Sends plain chat text through the event bus with its sensitive-word flag and logs the result.
 */
final class ChatFraWatchLivePlainTextSendRunnable implements Runnable
{
    final ChatFraWatchLive fragment;
    final String s;

    ChatFraWatchLivePlainTextSendRunnable(final ChatFraWatchLive fragment, final String s) {
        this.fragment = fragment;
        this.s = s;
    }

    @Override
    public final void run() {
        // The check runs before publishing so the receiver gets the badContent flag with the text.
        final boolean containsSensitiveWord = WordChecker.getInstance().checkText(this.s, fragment.roomId);
        EventBus.getDefault().post(new IMStateMachine.PlainText(this.s, containsSensitiveWord));
        final StringBuilder sb = new StringBuilder("ChatFraWatchLive:containsSensitiveWord badContent: ");
        sb.append(containsSensitiveWord);
        sb.append(" uid: ");
        sb.append(AccountManager.getInstance().getUserId());
        sb.append(" vid: ");
        sb.append(fragment.videoId);
        sb.append(" ");
        sb.append(this.s);
        // The log line holds the message text along with uid and video id.
        KewlLiveLogger.log(sb.toString());
    }
}
