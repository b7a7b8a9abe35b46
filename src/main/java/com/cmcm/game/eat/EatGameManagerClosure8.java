package com.cmcm.game.eat;

import com.cmcm.game.animation.renderer.BaseRenderBean;

/**
 * Same timing rule as Closure6: state 1 strictly inside the window, state 2 otherwise.
 */
final class EatGameManagerClosure8 extends BaseRenderBean {
    final EatGameManager manager;

    EatGameManagerClosure8(EatGameManager eatGameManager) {
        this.manager = eatGameManager;
    }

    @Override
    public final int updateState(long j) {
        float f = (float) j;
        if (f < this.startTime + this.endTime && f > this.startTime) {
            this.state = 1;
        } else {
            this.state = 2;
        }
        return this.state;
    }
}
