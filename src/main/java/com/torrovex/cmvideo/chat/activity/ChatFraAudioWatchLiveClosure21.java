package com.torrovex.cmvideo.chat.activity;

import android.text.TextUtils;

import com.cmcm.user.account.AccountManager;
import com.torrovex.cmvideo.chat.official.live.view.OfficialChannelAdapter;
import com.torrovex.cmvideo.chat.recycler.HeadIcon;

// 用户头像点击事件
    final class ChatFraAudioWatchLiveClosure21 implements OfficialChannelAdapter.OnHeadClickListener {
        ChatFraAudioWatchLiveClosure21(ChatFraAudioWatchLive live) {
            this.live = live;
        }
        final ChatFraAudioWatchLive live;
        @Override
        public final void onHeadClick(HeadIcon headIcon) {
            // Open popups are cleared before the card is shown. The second argument is true when
            // the tapped head is the logged-in user's own uid.
            live.dismissPopups();
            live.showUserCard(headIcon, TextUtils.equals(headIcon.uid, AccountManager.getInstance().getUserId()));
        }
    }
