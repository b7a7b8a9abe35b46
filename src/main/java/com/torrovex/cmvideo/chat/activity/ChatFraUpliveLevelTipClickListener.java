package com.torrovex.cmvideo.chat.activity;

import android.view.View;

import com.cmcm.user.LevelActivity;

class ChatFraUpliveLevelTipClickListener implements View.OnClickListener {
    final ChatFraUplive outer;

    ChatFraUpliveLevelTipClickListener(ChatFraUplive fragment) {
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
