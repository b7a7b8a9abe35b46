package com.torrovex.cmvideo.chat.activity;

import com.cmcm.cmlive.activity.dialog.InviteDialog;
import com.cmcm.cmlive.activity.dialog.InviteDialogManager;
import com.cmcm.notification.ActivityAct;
import com.cmcm.util.UserUtils;

final class ChatFraAudioUpliveInviteButtonListener implements InviteDialogManager.OnClickBtnListener {
    final ChatFraAudioUplive this$0;

    ChatFraAudioUpliveInviteButtonListener(ChatFraAudioUplive this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void onButtonClick(int viewId) {
        // The invite button opens the invite page. The share button toggles share only while the
        // input view is closed.
        if (viewId == InviteDialog.TYPE_DETAIL) {
            ActivityAct.launchWithUrl(this.this$0.getContext(), UserUtils.getInviteUrl(), false);
        } else if (viewId == InviteDialog.TYPE_SHARE && !this.this$0.inputOpen) {
            this.this$0.shareFromGuide = true;
            this.this$0.toggleShare();
        }
    }
}
