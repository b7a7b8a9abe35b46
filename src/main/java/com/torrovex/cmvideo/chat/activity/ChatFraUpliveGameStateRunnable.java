package com.torrovex.cmvideo.chat.activity;

import com.cmcm.CheckGameStateMessage;
import com.torrovex.cmvideo.chat.manager.entry.EntryManager;
import com.torrovex.cmvideo.chat.util.LiveCommonReport;

/**
 * Enables the eat game entry after a successful state check that reports game state 0.
 */
final class ChatFraUpliveGameStateRunnable implements Runnable {
    final Object data;
    final ChatFraUpliveGameStateCallback parent;
    final int resultCode;

    ChatFraUpliveGameStateRunnable(ChatFraUpliveGameStateCallback chatFraUpliveClosure65, int i, Object obj) {
        this.parent = chatFraUpliveClosure65;
        this.resultCode = i;
        this.data = obj;
    }

    @Override
    public final void run() {
        if (this.resultCode == 1 && (this.data instanceof CheckGameStateMessage.Result)) {
            CheckGameStateMessage.Result result = (CheckGameStateMessage.Result) this.data;
            if (result != null && result.gameState == 0) {
                // compareAndSet only changes the flag from false to true and never clears it.
                this.parent.owner.eatGameAvailable.compareAndSet(false, true);
                // Refreshes only entry 14, the eat game entry, so canShow sees the new flag.
                ((EntryManager) this.parent.owner.entryManager).updateEntryVisibility(14);
                LiveCommonReport.reportSingleClick(18, 0, this.parent.owner.liveId, 0);
            }
        }
    }
}
