package com.torrovex.cmvideo.chat.activity;

import com.cmcm.cmlive.activity.fragment.EatGameShareFragment;
import com.cmcm.game.eat.EatGameManager;
import com.cmcm.game.eat.EatGameManagerVideoUploadTask;

/**
 * Share panel listener for the eat game: close or retry.
 */
final class ChatFraUpliveEatGameShareListener implements EatGameShareFragment.OnGameShareListener {
    final ChatFraUplive uplive;

    ChatFraUpliveEatGameShareListener(ChatFraUplive chatFraUplive) {
        this.uplive = chatFraUplive;
    }

    @Override
    public final void onClose() {
        this.uplive.closeEatGameShare();
    }

    @Override
    public final void onRetry() {
        // Retry runs on the game manager's handler and is dropped if there is no manager or
        // handler.
        if (this.uplive.eatGameManager != null) {
            EatGameManager eatGameManager = this.uplive.eatGameManager;
            if (eatGameManager.handler != null) {
                eatGameManager.handler.post(new EatGameManagerVideoUploadTask(eatGameManager));
            }
        }
    }
}
