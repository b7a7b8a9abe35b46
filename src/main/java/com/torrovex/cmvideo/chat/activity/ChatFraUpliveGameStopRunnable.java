package com.torrovex.cmvideo.chat.activity;

import android.view.View;

/**
 * Runs the owner's game step for the mode and flag, then hides the game views.
 */
final class ChatFraUpliveGameStopRunnable implements Runnable {
    final boolean flag;
    final int mode;
    final ChatFraUplive uplive;

    ChatFraUpliveGameStopRunnable(ChatFraUplive chatFraUplive, int i, boolean z) {
        this.uplive = chatFraUplive;
        this.mode = i;
        this.flag = z;
    }

    @Override
    public final void run() {
        ChatFraUplive.notifyEatGameStopped(this.uplive, this.mode, this.flag);
        // 4 is INVISIBLE, so the game bars keep their layout space; the face view uses 8, GONE.
        this.uplive.gameTopView.setVisibility(View.INVISIBLE);
        this.uplive.gameBottomView.setVisibility(View.INVISIBLE);
        if (this.uplive.faceDetectView != null) {
            this.uplive.faceDetectView.setVisibility(View.GONE);
        }
    }
}
