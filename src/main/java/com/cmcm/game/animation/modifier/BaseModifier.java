/*
 * Contract for per-frame modifiers that write one animated property into a render bean.
 */
package com.cmcm.game.animation.modifier;

import com.cmcm.game.animation.renderer.BaseRenderBean;

public interface BaseModifier {

    /**
     * @param elapsedTimeMillis 行为开始到当前时间的偏移
     *
     */
    void apply(BaseRenderBean renderBean, long elapsedTimeMillis);

}
