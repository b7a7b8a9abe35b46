package com.torrovex.cmvideo.chat.activity;

import com.torrovex.cmvideo.chat.grouplive.view.GroupLiveApplyView;

final class ChatFraUpliveGroupApplyClickCallback implements GroupLiveApplyView.OnClickCallBack {
    final ChatFraUplive outer;

    ChatFraUpliveGroupApplyClickCallback(ChatFraUplive fragment) {
        outer = fragment;
    }

    @Override
    public final void onApplyClick() {
        // False is passed for every apply click from this view.
        ChatFraUplive.openActivityPanel(outer, false);
    }
}
