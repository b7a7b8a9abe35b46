package com.torrovex.cmvideo.chat.activity;

import android.view.View;

class ChatFraUpliveGuideFlavorClickListener implements View.OnClickListener {
    final ChatFraUpliveFirstGuideCallback parent;

    ChatFraUpliveGuideFlavorClickListener(ChatFraUpliveFirstGuideCallback owner) {
        parent = owner;
    }

    @Override
    public void onClick(View view) {
        // Reaches the fragment through the enclosing callback's outer reference.
        ChatFraUplive.openFlavorPanel(parent.owner);
    }
}
