package com.torrovex.cmvideo.chat.activity;

final class SensitiveWordCheckFollowUpTask implements Runnable {
    SensitiveWordCheckFollowUpTask(ChatFraAudioWatchLiveClosure19 checkTask) {
        this.checkTask = checkTask;
    }
    final ChatFraAudioWatchLiveClosure19 checkTask;
    @Override
    public final void run() {
        // Runs on mainHandler after the send, so the chat list refresh happens on that handler's
        // thread.
        checkTask.live.refreshChatList();
    }
}
