package com.torrovex.cmvideo.chat.activity;

import com.torrovex.cmvideo.chat.wordcheck.WordChecker;

import de.greenrobot.event.EventBus;

final class ChatFraUpliveWordCheckRunnable implements Runnable {
    final ChatFraUplive outer;
    final String value;

    ChatFraUpliveWordCheckRunnable(ChatFraUplive fragment, String text) {
        outer = fragment;
        value = text;
    }

    @Override
    public final void run() {
        // The check result travels with the text; the message is posted even when the check fails.
        boolean passed = WordChecker.getInstance().checkText(value, outer.videoId);
        EventBus.getDefault().post(new IMStateMachine.PlainText(value, passed));
    }
}
