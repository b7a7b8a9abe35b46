package com.cmcm.game.trivia.view;

/**
 * Share callback
 */
public interface TriviaShareFrCallBack {
    /**
     * On share.
     */
    void onShare();
}
