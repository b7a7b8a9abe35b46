package com.torrovex.cmvideo.chat.activity;

import android.text.TextUtils;

import com.cmcm.user.account.AccountManager;
import com.torrovex.cmvideo.chat.official.live.view.OfficialChannelAdapter;
import com.torrovex.cmvideo.chat.recycler.HeadIcon;

/**
 * Opens a profile card for a head tapped in the official channel panel.
 */
final class ChatFraUpliveOfficialHeadClickListener implements OfficialChannelAdapter.OnHeadClickListener {
    final ChatFraUplive isUplive;
    
    ChatFraUpliveOfficialHeadClickListener(final ChatFraUplive uplive) {
        this.isUplive = uplive;
    }
    
    @Override
    public final void onHeadClick(final HeadIcon headIcon) {
        // The panel is closed first so the card is not shown on top of it.
        this.isUplive.hideOfficialChannelPanel();
        // TextUtils.equals also returns true when both uids are null.
        final boolean equals = TextUtils.equals(headIcon.uid, AccountManager.getInstance().getUserId());
        this.isUplive.showHeadIconCard(headIcon, equals);
    }
}
