package com.torrovex.cmvideo.chat.activity;

import com.torrovex.cmvideo.chat.grouplive.view.GroupLiveApplyView;

final class ChatFraUpliveClosure38 implements GroupLiveApplyView.OnClickCallBack {
    final ChatFraUplive outer;

    ChatFraUpliveClosure38(ChatFraUplive fragment) {
        outer = fragment;
    }

    @Override
    public final void onApplyClick() {
        // False is passed for every apply click from this view.
        ChatFraUplive.access$15800(outer, false);
    }
}
