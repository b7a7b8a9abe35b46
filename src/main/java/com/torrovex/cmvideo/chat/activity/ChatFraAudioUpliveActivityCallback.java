package com.torrovex.cmvideo.chat.activity;

import com.cmcm.cmlive.activity.UpLiveActivity;

final class ChatFraAudioUpliveActivityCallback implements UpLiveActivity.UpLiveCallBack {
    final ChatFraAudioUplive this$0;

    ChatFraAudioUpliveActivityCallback(ChatFraAudioUplive this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void onStopRequested() {
        this.this$0.dialogManager.resetAllLocks();
    }

    @Override
    public final String getVcallUsers() {
        // No extra info is ever supplied. Callers always receive an empty string.
        return "";
    }

    @Override
    public final int getVcallMode() {
        // Falls back to room type 1 until roomInfo is set.
        return this.this$0.roomInfo == null ? 1 : this.this$0.roomType;
    }
}
