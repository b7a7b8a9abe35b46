/*
 * Removes one render bean from a list when run, so the removal happens wherever the runnable is
 * executed. List.remove removes the first equal element and ignores an absent one.
 */
package com.cmcm.game.eat;

import com.cmcm.game.animation.renderer.BaseRenderBean;

import java.util.List;

final class EatGameManagerBeanRemoveRunnable implements Runnable {
    final EatGameManager manager;
    final BaseRenderBean bean;
    final List list;

    EatGameManagerBeanRemoveRunnable(EatGameManager eatGameManager, List list, BaseRenderBean baseRenderBean) {
        this.manager = eatGameManager;
        this.list = list;
        this.bean = baseRenderBean;
    }

    @Override
    public final void run() {
        this.list.remove(this.bean);
    }
}
