package com.torrovex.cmvideo.chat.activity;

import com.cmcm.live.audio.view.AudioHostBottomDialog;

final class ChatFraAudioUpliveHostBottomDialogCallback implements AudioHostBottomDialog.AudioHostBottomDialogCallBack {
    final ChatFraAudioUplive this$0;

    ChatFraAudioUpliveHostBottomDialogCallback(ChatFraAudioUplive chatFraAudioUplive) {
        this.this$0 = chatFraAudioUplive;
    }

    @Override
    public final void onDialogShow() {
        this.this$0.updateEntryVisibility(true);
    }

    @Override
    public final void onDialogDismiss() {
        // Clearing the reference on dismiss tells the fragment that no host dialog is currently
        // showing.
        this.this$0.hostBottomDialog = null;
    }

    @Override
    public final void onBanned() {
        this.this$0.showBlockList();
    }
}
