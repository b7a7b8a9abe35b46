package com.cmcm.game.leveltemplet;

import android.view.View;

/**
 * Click listener that opens the view's pending URL.
 */
public class LevelTempletGameViewClosure implements View.OnClickListener {
    final LevelTempletGameView gameView;

    public LevelTempletGameViewClosure(LevelTempletGameView gameView) {
        this.gameView = gameView;
    }

    @Override
    public void onClick(View view) {
        LevelTempletGameView.access$6100(this.gameView);
    }
}
