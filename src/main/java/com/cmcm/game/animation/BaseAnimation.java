/*
 * Holds a mutable AnimationConfig for subclasses; setDuration writes seconds into it and returns
 * this for chaining.
 */
package com.cmcm.game.animation;

public class BaseAnimation {

    BaseAnimation() {

    }

    public AnimationConfig config = new AnimationConfig();

    public long startTime;
    /**
     * @param duration Duration.
     */
    public final BaseAnimation setDuration(float duration) {
        this.config.duration = duration;
        return this;
    }

}
