package com.torrovex.cmvideo.chat.activity;

import android.view.View;

import com.cmcm.user.LevelActivity;

class ChatFraUpliveClosure53 implements View.OnClickListener {
    final ChatFraUplive outer;

    ChatFraUpliveClosure53(ChatFraUplive fragment) {
        outer = fragment;
    }

    @Override
    public void onClick(View view) {
        // The popup is dismissed after the level page opens, which also runs its dismiss cleanup.
        LevelActivity.openLevelPage(outer.hostActivity);
        if (outer.levelTipPopup != null) {
            outer.levelTipPopup.dismiss();
        }
    }
}
