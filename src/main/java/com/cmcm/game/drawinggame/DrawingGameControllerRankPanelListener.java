/*
 * Listens to the rank panel. OK hides rankLayout and reports action 10 with an empty extra value,
 * while a touch on the panel only calls isActionAllowed().
 */
package com.cmcm.game.drawinggame;

import android.view.View;

import com.cmcm.game.drawinggame.util.DrawingGameUtil;
import com.cmcm.game.drawinggame.view.DrawingGameRankLayout;

final class DrawingGameControllerRankPanelListener implements DrawingGameRankLayout.OnRankListener {
    final DrawingGameController controller;

    DrawingGameControllerRankPanelListener(DrawingGameController drawinggamecontroller){
        controller = drawinggamecontroller;
    }
    @Override
    public final void onOkClicked()
    {
        controller.isActionAllowed();

        // GONE also removes the panel from layout, so it takes no space until it is shown again.
        controller.rankLayout.setVisibility(View.GONE);
        DrawingGameUtil.reportGameAction(10, controller.vid, "");
    }
    @Override
    public final void onRankTouched()
    {
        controller.isActionAllowed();
    }
}
