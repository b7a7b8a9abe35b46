/*
 * Lists what a host of the drawing game implements: game and round lifecycle events, step changes,
 * listing and sending gifts, pause and resume, visibility and mute queries, and showing or hiding
 * loading.
 */
package com.cmcm.game.drawinggame;

import com.torrovex.cmvideo.chat.gift.SendGiftTargetInfo;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftV2;

import java.util.ArrayList;

public interface IDrawingGameCallback {

	void onGamePrepared();
	void onLanguageListLoaded();
	void onGameStart();
    ArrayList<GiftV2> getGifts();
    void onRoundStart();
    void onRoundEnd();

    /**
     * Called with the seat position a player tapped or asks to join.
     */
    void onStepChanged(int step);
    void sendGift(GiftV2 gift, SendGiftTargetInfo target);
    void onPause2();
    void onResume2();
    boolean isVisible();
    void showLoading();
    void hideLoading();

    boolean isMuted();

}
