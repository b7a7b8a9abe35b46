package com.torrovex.cmvideo.chat.activity;

final class ChatFraUpliveClosure13 implements Runnable {
    final ChatFraUplive outer;

    ChatFraUpliveClosure13(ChatFraUplive fragment) {
        outer = fragment;
    }

    @Override
    public final void run() {
        // 8 is View.GONE, so the view also stops taking layout space.
        outer.autoHideView.setVisibility(8);
    }
}
