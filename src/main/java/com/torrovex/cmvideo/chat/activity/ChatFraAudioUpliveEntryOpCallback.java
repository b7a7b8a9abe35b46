package com.torrovex.cmvideo.chat.activity;

import com.cm.util.PostALGDataUtil;
import com.torrovex.cmvideo.chat.manager.entry.IEntryManager;
import com.torrovex.cmvideo.chat.vcall.host.VCallUser;

final class ChatFraAudioUpliveEntryOpCallback implements IEntryManager.OpCallback {
    final ChatFraAudioUplive this$0;

    ChatFraAudioUpliveEntryOpCallback(ChatFraAudioUplive chatFraAudioUplive) {
        this.this$0 = chatFraAudioUplive;
    }

    @Override
    public final boolean canShow(int entryId) {
        // Entry 202 is always disabled and 204 shows unless the mic is locked. Every other id, known or
        // not, is enabled.
        switch (entryId) {
            case 1:
                return true;
            case 200:
            case 201:
                return true;
            case 202:
                return false;
            case 204:
                return !this.this$0.isMicLocked;
            default:
                return true;
        }
    }

    @Override
    public final boolean canDisplay(int entryId) {
        return true;
    }

    @Override
    public final void onEntryShown(int entryId) {
        switch (entryId) {
            case 1:
                PostALGDataUtil.postFunctionActive(5007);
                ChatFraAudioUplive.showHostBottomDialog(this.this$0);
                return;
            case 111:
                this.this$0.showInputView();
                PostALGDataUtil.postFunctionActive(161005);
                return;
            case 200:
                // Each action runs only if dismissOverlays(true) returns true. Otherwise the click
                // does nothing and no analytics event is posted.
                if (this.this$0.dismissOverlays(true)) {
                    PostALGDataUtil.postFunctionActive(5005);
                    this.this$0.showEmotionDialog();
                    return;
                }
                return;
            case 201:
                if (this.this$0.dismissOverlays(true)) {
                    PostALGDataUtil.postFunctionActive(5004);
                    this.this$0.showGameChooser();
                    return;
                }
                return;
            case 202:
                if (this.this$0.dismissOverlays(true)) {
                    // A null user is passed explicitly, so the call matches the VCallUser
                    // overload.
                    this.this$0.setGiftPanelHidden(false, (VCallUser) null);
                    PostALGDataUtil.postFunctionActive(161004);
                    return;
                }
                return;
            case 204:
                if (this.this$0.dismissOverlays(true)) {
                    PostALGDataUtil.postFunctionActive(5006);
                    // Entry 204 switches the state on here, and closing it switches it off again.
                    this.this$0.showWhisperPanel(true);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void onEntryHidden(int entryId) {
        // Ids 5 and 111 share the same close path, which hides the input view. Closing 200, 201 or 202
        // does nothing.
        switch (entryId) {
            case 1:
                this.this$0.getPanelController().hide();
                return;
            case 5:
            case 111:
                this.this$0.hideInputView();
                return;
            case 200:
            case 202:
                return;
            case 204:
                this.this$0.showWhisperPanel(false);
                return;
            default:
                return;
        }
    }
}
