/*
 * Render bean for the score board, whose state depends only on the frame time.
 */
package com.cmcm.game.eat;

import com.cmcm.game.animation.renderer.BaseRenderBean;

final class EatGameManagerScoreBoardBean extends BaseRenderBean {
    final EatGameManager manager;

    EatGameManagerScoreBoardBean(EatGameManager eatGameManager) {
        this.manager = eatGameManager;
    }

    @Override
    public final int updateState(long j) {
        float f = (float) j;
        // Example: startTime 1000 and endTime 500 give state 1 for times 1001 to 1499, while 1000
        // and 1500 give state 2.
        if (f < this.startTime + this.endTime && f > this.startTime) {
            this.state = 1;
        } else {
            this.state = 2;
        }
        return this.state;
    }
}
