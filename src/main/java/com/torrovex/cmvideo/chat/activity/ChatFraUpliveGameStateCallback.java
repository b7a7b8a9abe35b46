package com.torrovex.cmvideo.chat.activity;

import com.cm.common.common.AsyncActionCallback;

/**
 * Moves the game-state check result onto the game handler before it is read.
 */
final class ChatFraUpliveGameStateCallback implements AsyncActionCallback {
    final ChatFraUplive owner;

    ChatFraUpliveGameStateCallback(ChatFraUplive chatFraUplive) {
        this.owner = chatFraUplive;
    }

    @Override
    public final void onResult(int resultCode, Object data) {
        this.owner.gameHandler.post(new ChatFraUpliveGameStateRunnable(this, resultCode, data));
    }
}
