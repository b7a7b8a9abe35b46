package com.torrovex.cmvideo.chat.activity;

import android.text.TextUtils;

import com.cmcm.user.account.AccountManager;
import com.torrovex.cmvideo.chat.official.live.view.OfficialChannelAdapter;
import com.torrovex.cmvideo.chat.recycler.HeadIcon;

/**
 * Clicking a head in the official channel closes input and opens that user's card.
 */
final class ChatFraWatchLiveOfficialHeadClickListener implements OfficialChannelAdapter.OnHeadClickListener
{
    final ChatFraWatchLive fragment;

    ChatFraWatchLiveOfficialHeadClickListener(final ChatFraWatchLive fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onHeadClick(final HeadIcon headIcon) {
        fragment.hideInputPanel();
        // The card is opened in self mode when the clicked uid is the current user's.
        fragment.showUserCard(headIcon, TextUtils.equals(headIcon.uid, AccountManager.getInstance().getUserId()));
    }
}
