package com.torrovex.cmvideo.chat.activity;

import com.cm.common.common.AsyncActionCallback;

/**
 * Moves the game-state check result onto the game handler before it is read.
 */
final class ChatFraUpliveClosure65 implements AsyncActionCallback {
    final ChatFraUplive owner;

    ChatFraUpliveClosure65(ChatFraUplive chatFraUplive) {
        this.owner = chatFraUplive;
    }

    @Override
    public final void onResult(int resultCode, Object data) {
        this.owner.gameHandler.post(new ChatFraUpliveClosure65x1(this, resultCode, data));
    }
}
