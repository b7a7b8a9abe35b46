/*
 * Declares control of an eat game session (start, stop, finishing a recording with or without
 * saving, score, running state) and a listener for state, score, time, eaten food, voice and share
 * callbacks.
 */
package com.cmcm.game.eat;

import com.cmcm.game.eat.message.EatGameShareMessage;
import com.cmcm.shortvideo.presenter.VidInfo;

public interface IEatGameControl {
    interface OnEatGameListener {
        void onGameStateChanged(boolean start);
        void onGameEnded(boolean finished, VidInfo vidInfo);
        void onVoiceToggled(boolean on);
        void onFoodEaten(int score, boolean poison);
        void onScoreUpdated(int score);
        void onTimeUpdated(int secs, boolean posion);
        void onShareResult(EatGameShareMessage.Result result);
    }

    void start();

    void stop();

    void finishRecord(boolean save);

    int getScore();

    boolean isRunning();



}
