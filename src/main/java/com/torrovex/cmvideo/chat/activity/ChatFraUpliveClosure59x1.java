package com.torrovex.cmvideo.chat.activity;

import android.view.View;

class ChatFraUpliveClosure59x1 implements View.OnClickListener {
    final ChatFraUpliveClosure59 parent;

    ChatFraUpliveClosure59x1(ChatFraUpliveClosure59 owner) {
        parent = owner;
    }

    @Override
    public void onClick(View view) {
        // Reaches the fragment through the enclosing callback's outer reference.
        ChatFraUplive.access$16100(parent.owner);
    }
}
