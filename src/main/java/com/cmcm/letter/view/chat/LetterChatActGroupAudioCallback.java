package com.cmcm.letter.view.chat;

import com.cmcm.live.audio.AudioLiveVcallControl;
import android.view.View;

/**
 * Reacts to group audio call events on behalf of the chat activity.
 */
final class LetterChatActGroupAudioCallback implements AudioLiveVcallControl.IGroupAudioVcallCallback {
    final LetterChatAct outer;

    LetterChatActGroupAudioCallback(LetterChatAct letterChatAct) {
        this.outer = letterChatAct;
    }

    @Override
    public final boolean shouldInterceptClick() {
        this.outer.hideInputPanels(true);
        return this.outer.isRecording;
    }

    @Override
    public final void onBeamStarted() {
    }

    @Override
    public final void onBeamStopped() {
        // Group task status is requested again only while a group task is active.
        if (this.outer.groupTaskActive) {
            this.outer.requestGroupTaskStatus();
        }
    }

    @Override
    public final void onListFailed() {
        if (this.outer.groupOperateButton != null) {
            this.outer.groupOperateButton.setVisibility(View.GONE);
        }
    }
}
