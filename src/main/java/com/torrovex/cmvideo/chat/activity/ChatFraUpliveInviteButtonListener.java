package com.torrovex.cmvideo.chat.activity;

import com.cmcm.cmlive.activity.dialog.InviteDialog;
import com.cmcm.cmlive.activity.dialog.InviteDialogManager;
import com.cmcm.notification.ActivityAct;
import com.cmcm.util.UserUtils;

final class ChatFraUpliveInviteButtonListener implements InviteDialogManager.OnClickBtnListener {
    final ChatFraUplive outer;

    ChatFraUpliveInviteButtonListener(ChatFraUplive fragment) {
        outer = fragment;
    }

    @Override
    public final void onButtonClick(int type) {
        // The detail button opens the invite page and never changes chat collapse.
        if (type == InviteDialog.TYPE_DETAIL) {
            ActivityAct.launchWithUrl(outer.getContext(), UserUtils.getInviteUrl(), false);
            return;
        }

        // Share collapses the chat only if it is expanded, since toggling would otherwise expand
        // it.
        if ((type == InviteDialog.TYPE_SHARE) && (!outer.isChatCollapsed)) {
            outer.toggleChatCollapse();
        }
    }
}
