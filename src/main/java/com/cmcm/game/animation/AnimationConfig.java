package com.cmcm.game.animation;

import java.util.ArrayList;
import java.util.List;

public class AnimationConfig {

    public float duration = 0; // 范围内的周期时间。Determines the duration the animation will take to cycle through the full frame range; Measured in seconds.
    public boolean loop = false; // 循环执行 Determines whether the animation will loop through the full frame range.

    /**
     *
     * 阶梯取值，不做插值,结合keyFractions使用
     *
     */
    public boolean stepped = false;

    /**
     * 关键帧对应值
     */
    public List<Float> values = new ArrayList<Float>();
    /**
     * Each fraction runs from 0 to 1 and is multiplied by duration. When the list is empty, the
     * modifiers fill it with evenly spaced fractions.
     */
    public List<Float> keyFractions = new ArrayList<Float>();// 关键帧的Fraction，一一对应values
}
