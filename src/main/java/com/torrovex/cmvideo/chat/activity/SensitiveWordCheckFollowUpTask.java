/*
 * Follow-up step for a sensitive word check: when run, it refreshes the chat list of the live
 * screen that the check belongs to.
 */
package com.torrovex.cmvideo.chat.activity;

final class SensitiveWordCheckFollowUpTask implements Runnable {
    SensitiveWordCheckFollowUpTask(ChatFraAudioWatchLive.SensitiveWordCheckRunnable checkTask) {
        this.checkTask = checkTask;
    }
    final ChatFraAudioWatchLive.SensitiveWordCheckRunnable checkTask;
    @Override
    public final void run() {
        checkTask.live.refreshChatList();
    }
}
