package com.torrovex.cmvideo.chat.activity;

import com.cmcm.cmlive.activity.dialog.InviteDialog;
import com.cmcm.cmlive.activity.dialog.InviteDialogManager;
import com.cmcm.notification.ActivityAct;
import com.cmcm.util.UserUtils;

final class ChatFraWatchLiveInviteButtonListener implements InviteDialogManager.OnClickBtnListener {
    final ChatFraWatchLive this$0;

    ChatFraWatchLiveInviteButtonListener(ChatFraWatchLive this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void onButtonClick(int type) {
        // Share is skipped while the share bar is already open.
        if (type == InviteDialog.TYPE_DETAIL) {
            ActivityAct.launchWithUrl(this.this$0.getContext(), UserUtils.getInviteUrl(), false);
        } else if (type == InviteDialog.TYPE_SHARE && !this.this$0.isSwitching) {
            this.this$0.toggleShareFragment();
        }
    }
}
