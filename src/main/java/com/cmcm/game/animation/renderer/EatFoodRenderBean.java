/*
 * Moves offset in proportion to elapsed time and speed, and marks the bean drawable (state 1) only
 * before endTime.
 */
package com.cmcm.game.animation.renderer;

public class EatFoodRenderBean extends BaseRenderBean {
    @Override
    public final int updateState(long now) {
        if (!isFinished()) {
            offset = -1 * (now - startTime) * speed / 1000;
        }

        if (now < endTime && now > 0) {
            state = 1;
        } else {
            state = 2;
        }

        return state;
    }

}
