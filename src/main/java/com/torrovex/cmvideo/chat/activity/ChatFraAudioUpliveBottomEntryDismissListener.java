package com.torrovex.cmvideo.chat.activity;

import com.torrovex.cmvideo.chat.manager.dialog.IDialogManager;

final class ChatFraAudioUpliveBottomEntryDismissListener implements IDialogManager.OnBottomEntryDialogListener {
    final ChatFraAudioUplive this$0;

    ChatFraAudioUpliveBottomEntryDismissListener(ChatFraAudioUplive this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void onBottomEntryDismissed() {
        // Keeps the shown flag in step when the bottom entry dialog closes by any path.
        this.this$0.updateEntryVisibility(false);
    }
}
