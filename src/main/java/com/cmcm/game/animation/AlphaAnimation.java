/*
 * Alpha animation type. setAlphaValues replaces the config's keyframe values with the first two
 * array elements, and an array shorter than two throws.
 */
package com.cmcm.game.animation;

public class AlphaAnimation extends BaseAnimation {

    /**
     * 取数组前两个值作为关键帧的透明度
     */
    public final AlphaAnimation setAlphaValues(float[] alphaValue){
        this.config.values.clear();
        for (int i = 0; i < 2; i++) {
            float f = alphaValue[i];
            this.config.values.add(f);
        }
        return this;
    }

}
