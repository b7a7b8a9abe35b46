package com.torrovex.cmvideo.chat.activity;

import android.view.View;

class ChatFraUpliveClosure59x1 implements View.OnClickListener {
    final ChatFraUplive$59 parent;

    ChatFraUpliveClosure59x1(ChatFraUplive$59 owner) {
        parent = owner;
    }

    @Override
    public void onClick(View view) {
        // Reaches the fragment through the enclosing callback's outer reference.
        ChatFraUplive.access$16100(parent.this$0);
    }
}
