/*
 * Render bean for the result board, driven only by the frame time passed to updateState.
 */
package com.cmcm.game.eat;

import com.cmcm.game.animation.renderer.BaseRenderBean;

/**
 * Same timing rule as EatGameManagerScoreBoardBean: state 1 strictly inside the window, state 2 otherwise.
 */
final class EatGameManagerResultBoardBean extends BaseRenderBean {
    final EatGameManager manager;

    EatGameManagerResultBoardBean(EatGameManager eatGameManager) {
        this.manager = eatGameManager;
    }

    @Override
    public final int updateState(long j) {
        float f = (float) j;
        // endTime acts as a length added to startTime: with startTime 2000 and endTime 300, time
        // 2150 gives state 1 and time 2300 gives state 2.
        if (f < this.startTime + this.endTime && f > this.startTime) {
            this.state = 1;
        } else {
            this.state = 2;
        }
        return this.state;
    }
}
