package com.cmcm.game.leveltemplet;

import android.view.View;

/**
 * Click listener that posts the star info display for the clicked view.
 */
public class LevelTempletGameViewClosure5 implements View.OnClickListener {
    final LevelTempletGameView gameView;

    public LevelTempletGameViewClosure5(LevelTempletGameView gameView) {
        this.gameView = gameView;
    }

    @Override
    public void onClick(View view) {
        LevelTempletGameView.access$6200(this.gameView, view);
    }
}
